/*
 * Tests TuningManager in-process through its real tuning file: each test writes JSON there,
 * reloads, then resolves tunings for a surface, block, wheel id and radius. The checks show that
 * surface, block-or-tag and wheel layers multiply, and that an exact block entry beats a tag
 * entry. They also show that radius-based defaults are clamped, and that a rejected file leaves
 * the previous generation and overrides in force. After each test the file is deleted and
 * reloaded.
 */
package dev.dalsaza.rollingtones.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsaza.rollingtones.surface.SurfaceType;

import java.nio.file.Files;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs in-process: the tuning file lives under the game directory that Surefire sets. */
class TuningManagerTest {
    private static final ResourceLocation TIRE = ResourceLocation.parse("offroad:tire");
    /**
     * This wheel id has no entry, so only the radius defaults apply to it.
     */
    private static final ResourceLocation OTHER_WHEEL = ResourceLocation.parse("offroad:other");

    @AfterEach
    void restoreDefaults() throws Exception {
        // Other in-process tests expect the bundled, neutral tuning.
        Files.deleteIfExists(TuningManager.path());
        // A reload with the file gone must still succeed.
        assertTrue(TuningManager.reload().success());
    }

    @Test
    void layersMultiplyAndExactBlocksBeatTags() throws Exception {
        load("""
                {"format": 1,
                 "surfaces": {"gravel": {"rolling": {"volume": 0.8, "pitch": 1.1}, "skidding": {"volume": 0.5}}},
                 "blocks": {"minecraft:gravel": {"rolling": {"volume": 1.25}},
                            "minecraft:sand": {"surface": "gravel", "rolling": {"volume": 2.0}}},
                 "tags": {"minecraft:sand": {"surface": "snow", "rolling": {"volume": 0.5}}},
                 "wheels": {"offroad:tire": {"rollingPitch": 1.5, "skiddingVolume": 3.0}}}
                """);
        // Surface 0.8 x block 1.25 x radius-1 wheel 1.0; the skid channel only has the surface's 0.5.
        assertTuning(1.0, 1.1, 0.5, 1.0, resolve(SurfaceType.GRAVEL, Blocks.GRAVEL, OTHER_WHEEL, 1.0F));

        // The exact entry for sand wins over its tag; red sand falls back to the tag.
        assertEquals(SurfaceType.GRAVEL, override(Blocks.SAND));
        assertEquals(SurfaceType.SNOW, override(Blocks.RED_SAND));
        assertNull(override(Blocks.STONE));
        // Sand's exact block volume of 2.0 applies and its tag's 0.5 does not; red sand has only
        // the tag.
        assertEquals(2.0, resolve(SurfaceType.SAND, Blocks.SAND, OTHER_WHEEL, 1.0F).rollingVolume(), 1e-9);
        assertEquals(0.5, resolve(SurfaceType.SAND, Blocks.RED_SAND, OTHER_WHEEL, 1.0F).rollingVolume(), 1e-9);

        // A wheel entry replaces the radius values it sets and keeps the others.
        assertTuning(Math.pow(0.55, 0.45), 1.5, 3.0, Math.pow(0.55, -0.10),
                resolve(SurfaceType.HARD, Blocks.STONE, TIRE, 0.55F));
    }

    @Test
    void radiusDefaultsAreClamped() throws Exception {
        load("{\"format\": 1}");
        // With no wheel entry and radius 0.55, both volumes are 0.55 raised to 0.45, about 0.764.
        // Rolling pitch uses the power -0.20 and skidding pitch the power -0.10.
        assertTuning(Math.pow(0.55, 0.45), Math.pow(0.55, -0.20), Math.pow(0.55, 0.45), Math.pow(0.55, -0.10),
                resolve(SurfaceType.HARD, Blocks.STONE, TIRE, 0.55F));
        // At radius 0 the powers would give 0 or an unbounded value, so the bounds show: 0.60 for
        // both volumes, 1.18 for rolling pitch and 1.10 for skidding pitch.
        assertTuning(0.60, 1.18, 0.60, 1.10, resolve(SurfaceType.HARD, Blocks.STONE, TIRE, 0.0F));
        // At radius 4 the volume would be 4 raised to 0.45, about 1.87, capped at 1.45. The
        // rolling pitch would be 4 raised to -0.20, about 0.76, raised to 0.82.
        assertTuning(1.45, 0.82, 1.45, 0.90, resolve(SurfaceType.HARD, Blocks.STONE, TIRE, 4.0F));
    }

    @Test
    void invalidFilesKeepThePreviousGeneration() throws Exception {
        // Stone mapped to gravel is the state that each rejected file must leave in place.
        load("{\"format\": 1, \"blocks\": {\"minecraft:stone\": {\"surface\": \"gravel\"}}}");
        int generation = TuningManager.generation();
        // Each pair holds a file that must be refused and part of the expected message: an unknown
        // surface name, a block id with a capital letter, and a skidding volume above 8.0.
        String[][] rejected = {
            {"{\"format\": 1, \"blocks\": {\"minecraft:stone\": {\"surface\": \"lava\"}}}", "Unknown surface: lava"},
            {"{\"format\": 1, \"blocks\": {\"minecraft:Stone\": {}}}", "Invalid block id: minecraft:Stone"},
            {"{\"format\": 1, \"surfaces\": {\"ice\": {\"skidding\": {\"volume\": 8.5}}}}",
                "surface ice skidding volume must be between 0.0 and 8.0"}};
        for (String[] file : rejected) {
            Files.writeString(TuningManager.path(), file[0]);
            TuningManager.ReloadResult result = TuningManager.reload();
            assertFalse(result.success(), file[0]);
            assertTrue(result.message().contains(file[1]), result.message());
            assertEquals(generation, TuningManager.generation());
            assertEquals(SurfaceType.GRAVEL, override(Blocks.STONE));
        }
    }

    private static void load(String json) throws Exception {
        Files.createDirectories(TuningManager.path().getParent());
        Files.writeString(TuningManager.path(), json);
        int generation = TuningManager.generation();
        TuningManager.ReloadResult result = TuningManager.reload();
        assertTrue(result.success(), result.message());
        // On success the message is the file's absolute path, and the generation rises by exactly
        // one.
        assertEquals(TuningManager.path().toAbsolutePath().toString(), result.message());
        assertEquals(generation + 1, TuningManager.generation());
    }

    private static SurfaceType override(Block block) {
        // Returns null when neither the block's entry nor its tags map the block to another
        // surface.
        return TuningManager.blockSurfaceOverride(block.defaultBlockState(), id(block));
    }

    private static ResolvedTuning resolve(SurfaceType surface, Block block, ResourceLocation wheel, float radius) {
        // Passes the block's default state and its registry id.
        return TuningManager.resolve(surface, block.defaultBlockState(), id(block), wheel, radius);
    }

    private static ResourceLocation id(Block block) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
    }

    private static void assertTuning(double rollVolume, double rollPitch, double skidVolume, double skidPitch,
            ResolvedTuning tuning) {
        assertEquals(rollVolume, tuning.rollingVolume(), 1e-6, "rolling volume");
        assertEquals(rollPitch, tuning.rollingPitch(), 1e-6, "rolling pitch");
        assertEquals(skidVolume, tuning.skiddingVolume(), 1e-6, "skidding volume");
        assertEquals(skidPitch, tuning.skiddingPitch(), 1e-6, "skidding pitch");
    }
}
