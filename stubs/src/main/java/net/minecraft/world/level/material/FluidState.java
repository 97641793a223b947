// Stand-in for Minecraft's FluidState: a fluid with its amount in ninths of a block.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;

    FluidState(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /** A fluid with the same fluid above it fills its whole block. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return level.getFluidState(pos.above()).fluid == fluid ? 1.0F : getOwnHeight();
    }
}
