package dev.dalsaza.rollingtones.compat.tracks;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Maps Create: Tracks item registry IDs to the geometry profile of each track part.
 */
public final class TrackPartProfiles {
    /**
     * Keys all use the "tracks" namespace, so items from any other mod resolve to no profile.
     * Map.of also rejects a duplicate key when the class initializes.
     */
    private static final Map<ResourceLocation, Profile> PROFILES = Map.of(
            id("small_suspension_track"), new Profile(0.55F, 2, false),
            id("suspension_track"), new Profile(0.75F, 3, false),
            id("large_suspension_track"), new Profile(0.95F, 4, false),
            id("small_track_drive_wheel"), new Profile(0.60F, 2, true),
            id("track_drive_wheel"), new Profile(0.80F, 2, true),
            id("large_track_drive_wheel"), new Profile(1.00F, 3, true));

    private TrackPartProfiles() {
    }

    /**
     * Returns null both for an empty stack and for an item without a profile, so callers must
     * handle null.
     */
    public static Profile resolve(final ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        final ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return PROFILES.get(itemId);
    }

    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("tracks", path);
    }

    /**
     * @param radius Radius of the part.
     * @param contactSamples Number of longitudinal contact samples.
     * @param driveWheel Whether this part is a drive wheel.
     */
    public record Profile(float radius, int contactSamples, boolean driveWheel) {
    }
}
