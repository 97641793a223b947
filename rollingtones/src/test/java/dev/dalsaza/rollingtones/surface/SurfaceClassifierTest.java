/*
 * Checks how SurfaceClassifier picks a SurfaceType from a block state and a block id, including
 * the order its checks run in, matching on block names and the waterline override, and also checks
 * how surface names from config are parsed.
 */
package dev.dalsaza.rollingtones.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SurfaceClassifierTest {
    /**
     * Classifies a block by its own registry id, with the wheel not at the waterline.
     */
    private static SurfaceType classify(Block block) {
        return SurfaceClassifier.classify(block.defaultBlockState(), BuiltInRegistries.BLOCK.getKey(block), false);
    }

    /**
     * The state stays stone, which alone classifies as HARD, so any other result comes from the
     * id.
     */
    private static SurfaceType classifyStoneNamed(String id) {
        return SurfaceClassifier.classify(Blocks.STONE.defaultBlockState(), ResourceLocation.parse(id), false);
    }

    @Test
    void tagsSoundsAndNamesPickTheFirstMatchingSurface() {
        assertEquals(SurfaceType.GRASS, classify(Blocks.GRASS_BLOCK));
        assertEquals(SurfaceType.GRAVEL, classify(Blocks.GRAVEL));
        // Dirt steps with the gravel sound, and the gravel check comes first.
        assertEquals(SurfaceType.GRAVEL, classify(Blocks.DIRT));
        assertEquals(SurfaceType.SAND, classify(Blocks.SAND));
        assertEquals(SurfaceType.ICE, classify(Blocks.ICE));
        assertEquals(SurfaceType.SNOW, classify(Blocks.SNOW_BLOCK));
        // Leaves step with the grass sound, but the leaves check comes first.
        assertEquals(SurfaceType.LEAVES, classify(Blocks.OAK_LEAVES));
        assertEquals(SurfaceType.CLAY, classify(Blocks.MUD));
        assertEquals(SurfaceType.METAL, classify(Blocks.IRON_BLOCK));
        assertEquals(SurfaceType.HARD, classify(Blocks.STONE));
        assertEquals(SurfaceType.UNKNOWN, classify(Blocks.AIR));
    }

    @Test
    void blockNamesMatchWholeWordsAndPrefixes() {
        // Ice and iron are found as words or prefixes in the id; tinted_glass matches neither and
        // stays HARD like stone.
        assertEquals(SurfaceType.ICE, classifyStoneNamed("minecraft:packed_ice"));
        assertEquals(SurfaceType.METAL, classifyStoneNamed("minecraft:iron_bars"));
        assertEquals(SurfaceType.HARD, classifyStoneNamed("minecraft:tinted_glass"));
        assertEquals(SurfaceType.DIRT, classifyStoneNamed("minecraft:podzol"));
        assertEquals(SurfaceType.DIRTLIKE, classifyStoneNamed("minecraft:soul_soil"));
    }

    @Test
    void aWheelAtTheWaterlineAlwaysRollsOnWater() {
        // Passing true puts the wheel at the waterline, which wins over the stone state and id.
        assertEquals(SurfaceType.WATER, SurfaceClassifier.classify(Blocks.STONE.defaultBlockState(),
                ResourceLocation.parse("minecraft:stone"), true));
    }

    @Test
    void surfaceNamesAreTrimmedAndCaseBlind() {
        assertEquals(SurfaceType.METAL, SurfaceType.byConfigName(" Metal "));
    }
}
