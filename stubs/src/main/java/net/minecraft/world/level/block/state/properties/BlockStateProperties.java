// Stand-in for Minecraft's BlockStateProperties: the facing property of wheel mounts and tracks.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing", Direction.class);

    private BlockStateProperties() {
    }
}
