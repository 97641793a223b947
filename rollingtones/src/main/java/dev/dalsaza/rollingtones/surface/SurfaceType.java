/*
 * Lists the surface categories the classifier can produce, each carrying the name used for it in
 * configuration and the ids of its rolling and skidding sounds. A null sound id means that surface
 * plays nothing for that motion: WATER has no skid, HARD and UNKNOWN have no roll, and SILENT has
 * neither. Several surfaces share a skid sound, such as SAND reusing the gravel skid.
 */
package dev.dalsaza.rollingtones.surface;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public enum SurfaceType {
    CLAY("clay", "wheel.roll.clay", "wheel.skid.clay"),
    DIRT("dirt", "wheel.roll.dirt", "wheel.skid.dirt"),
    DIRTLIKE("dirtlike", "wheel.roll.dirtlike", "wheel.skid.dirt"),
    GRASS("grass", "wheel.roll.grass", "wheel.skid.grass"),
    GRAVEL("gravel", "wheel.roll.gravel", "wheel.skid.gravel"),
    LEAVES("leaves", "wheel.roll.leaves", "wheel.skid.grass"),
    METAL("metal", "wheel.roll.metal", "wheel.skid.stone"),
    SNOW("snow", "wheel.roll.snow", "wheel.skid.snow"),
    SAND("sand", "wheel.roll.sand", "wheel.skid.gravel"),
    ICE("ice", "wheel.roll.ice", "wheel.skid.ice"),
    WATER("water", "wheel.roll.water", null),
    HARD("hard", null, "wheel.skid.stone"),
    UNKNOWN("unknown", null, "wheel.skid.undefined"),
    SILENT("silent", null, null);

    private final String configName;
    private final ResourceLocation rollingSound;
    private final ResourceLocation skiddingSound;

    SurfaceType(String configName, @Nullable String rollingSound, @Nullable String skiddingSound) {
        this.configName = configName;
        this.rollingSound = id(rollingSound);
        this.skiddingSound = id(skiddingSound);
    }

    public String configName() {
        return configName;
    }

    @Nullable
    public ResourceLocation rollingSound() {
        return rollingSound;
    }

    @Nullable
    public ResourceLocation skiddingSound() {
        return skiddingSound;
    }

    /**
     * Matches case-insensitively after trimming, so " Metal " returns METAL; null or an unmatched
     * name throws IllegalArgumentException rather than returning null.
     */
    public static SurfaceType byConfigName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Surface name may not be null");
        }

        String normalized = name.toLowerCase(Locale.ROOT).trim();
        return Arrays.stream(values())
                .filter(surface -> surface.configName.equals(normalized))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown surface: " + name));
    }

    /**
     * Builds ids in the rollingtones namespace, passing null through so absent sounds stay null.
     */
    private static ResourceLocation id(@Nullable String path) {
        return path == null ? null : ResourceLocation.fromNamespaceAndPath("rollingtones", path);
    }
}
