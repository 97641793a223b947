// Stand-in for Create: Tracks' registries: the track block and its six part items, each with the
// radius of its wheel.
package dev.qwxon.tracks.index;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public final class TracksContent {
    public static final Block SABLE_TRACK = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("tracks", "sable_track"), new Block(SoundType.METAL, Set.of()));
    private static final Map<Item, Float> RADII = Map.of(
            item("small_suspension_track"), 0.55F,
            item("suspension_track"), 0.75F,
            item("large_suspension_track"), 0.95F,
            item("small_track_drive_wheel"), 0.60F,
            item("track_drive_wheel"), 0.80F,
            item("large_track_drive_wheel"), 1.00F);

    private TracksContent() {
    }

    /** The wheel radius of a track part item, or 0 for any other item. */
    public static float radius(Item item) {
        return RADII.getOrDefault(item, 0.0F);
    }

    private static Item item(String path) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tracks", path), new Item());
    }
}
