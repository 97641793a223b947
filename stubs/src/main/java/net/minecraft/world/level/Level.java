// Stand-in for Minecraft's Level: blocks by position and the game time.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    public abstract boolean isClientSide();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Takes no update flags and returns nothing, while the game's setBlock takes flags and reports
     * whether the block changed.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
    }

    public long getGameTime() {
        return gameTime;
    }

    public void advanceGameTime() {
        gameTime++;
    }
}
