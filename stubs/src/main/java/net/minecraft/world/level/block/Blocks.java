// Stand-in for Minecraft's Blocks: the few vanilla blocks that the jobs and tests use, with their
// sound types and tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(SoundType.EMPTY, Set.of(), Fluids.EMPTY, true));
    /**
     * Each block carries only the listed tags, fewer than in the game, where stone, for example,
     * also has mining tags.
     */
    public static final Block STONE = register("stone", new Block(SoundType.STONE, Set.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(SoundType.GRASS, Set.of(BlockTags.DIRT)));
    public static final Block DIRT = register("dirt", new Block(SoundType.GRAVEL, Set.of(BlockTags.DIRT)));
    public static final Block GRAVEL = register("gravel", new Block(SoundType.GRAVEL, Set.of()));
    public static final Block SAND = register("sand", new Block(SoundType.SAND, Set.of(BlockTags.SAND)));
    public static final Block RED_SAND = register("red_sand", new Block(SoundType.SAND, Set.of(BlockTags.SAND)));
    public static final Block ICE = register("ice", new Block(SoundType.GLASS, Set.of(BlockTags.ICE)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(SoundType.SNOW, Set.of(BlockTags.SNOW)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(SoundType.GRASS, Set.of(BlockTags.LEAVES)));
    public static final Block MUD = register("mud", new Block(SoundType.MUD, Set.of(BlockTags.DIRT)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(SoundType.METAL, Set.of()));
    public static final Block WATER = register("water", new Block(SoundType.EMPTY, Set.of(), Fluids.WATER, false));

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), block);
    }
}
