// Stand-in for Minecraft's Block: its sound type, its tags and its states.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private final SoundType soundType;
    private final Set<TagKey<Block>> tags;
    private final Fluid fluid;
    private final boolean air;
    private final BlockState defaultState;

    public Block(SoundType soundType, Set<TagKey<Block>> tags, Fluid fluid, boolean air) {
        this.soundType = soundType;
        this.tags = Set.copyOf(tags);
        this.fluid = fluid;
        this.air = air;
        this.defaultState = new BlockState(this);
    }

    public Block(SoundType soundType, Set<TagKey<Block>> tags) {
        this(soundType, tags, Fluids.EMPTY, false);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * One sound type per block whatever its state, while the game's blocks can choose the sound
     * type by state.
     */
    public SoundType getSoundType() {
        return soundType;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public Fluid getFluid() {
        return fluid;
    }

    public boolean isAir() {
        return air;
    }
}
