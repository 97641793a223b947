// Stand-in for Offroad's wheel mount block entity: each tick it casts down from the wheel to the
// first solid block under it, extends the suspension to reach it (or is lifted up when out of
// reach) and spins the tyre with the ground speed, or with the driven spin when one is set.
package dev.ryanhcode.offroad.content.blocks.wheel_mount;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class WheelMountBlockEntity extends BlockEntity implements TickingBlockEntity {
    public static final BlockEntityType<WheelMountBlockEntity> TYPE = new BlockEntityType<>("offroad:wheel_mount");
    /** How far the suspension lowers the wheel below its rest position. */
    private static final double MAX_EXTENSION = 1.0;

    private boolean liftedUp = true;
    private double angularVelocity;
    private double chasingYaw;
    private double extension;
    private double drivenSpin;
    private ItemStack heldItem = ItemStack.EMPTY;

    public WheelMountBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    /** Tyre spin from the drivetrain, in radians per tick; zero lets the ground turn the tyre. */
    public void setDrivenSpin(double drivenSpin) {
        this.drivenSpin = drivenSpin;
    }

    @Override
    public void tick() {
        Level level = getLevel();
        TireLike tire = heldItem.get(OffroadDataComponents.TIRE);
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        if (level == null || tire == null || subLevel == null) {
            liftedUp = true;
            angularVelocity = drivenSpin;
            return;
        }

        TerrainCastResult result = computeMaxExtensionToTerrain(subLevel.logicalPose(), tire.radius());
        liftedUp = result.minInteractingBlock == null;
        extension = result.maxExtension;

        Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        Vec3i axle = Direction.get(Direction.AxisDirection.POSITIVE, facing.getAxis()).getNormal();
        Vector3d forward = new Vector3d(axle.getZ(), 0.0, axle.getX()).rotateY(chasingYaw);
        Vector3d velocity = Sable.HELPER.getVelocity(level, JOMLConversion.atCenterOf(getBlockPos().relative(facing)));
        double groundSpeed = subLevel.logicalPose().transformNormalInverse(velocity).div(20.0).dot(forward);
        angularVelocity = drivenSpin != 0.0 || liftedUp ? drivenSpin : groundSpeed / tire.radius();
    }

    /** Casts from the wheel's rest position straight down to the first solid block. */
    private TerrainCastResult computeMaxExtensionToTerrain(Pose3dc pose, double radius) {
        Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        Vec3 center = pose.transformPosition(getBlockPos().relative(facing).getCenter());
        BlockPos column = BlockPos.containing(center);
        for (int y = column.getY(); center.y - (y + 1) - radius <= MAX_EXTENSION; y--) {
            BlockPos below = new BlockPos(column.getX(), y, column.getZ());
            BlockState state = getLevel().getBlockState(below);
            if (!state.isAir() && state.getFluidState().isEmpty() && y + 1 <= center.y) {
                double needed = center.y - (y + 1) - radius;
                return new TerrainCastResult(Math.max(0.0, needed), below);
            }
        }
        return new TerrainCastResult(MAX_EXTENSION, null);
    }

    /** The suspension extension that reaches the ground, and the block touched (null for none). */
    public static class TerrainCastResult {
        private final double maxExtension;
        private final BlockPos minInteractingBlock;

        public TerrainCastResult(double maxExtension, BlockPos minInteractingBlock) {
            this.maxExtension = maxExtension;
            this.minInteractingBlock = minInteractingBlock;
        }
    }
}
