// Stand-in for Create: Tracks' track block entity on a Sable sub-level, with the Tracks+ overload of
// its terrain cast. Each tick it casts down along the part's length to the nearest solid block,
// extends the part to reach it (or is lifted up when out of reach) and turns the tread with the
// ground speed.
package dev.qwxon.tracks.content.blocks.sable_track;

import dev.qwxon.tracks.index.TracksContent;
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
import org.joml.Vector3dc;

public class SableTrackBlockEntity extends BlockEntity implements TickingBlockEntity {
    public static final BlockEntityType<SableTrackBlockEntity> TYPE = new BlockEntityType<>("tracks:sable_track");
    /** How far a part reaches below its rest position to find the ground. */
    private static final double MAX_EXTENSION = 0.5;
    private static final int CONTACT_SAMPLES = 2;

    private boolean liftedUp = true;
    private double angularVelocity;
    private double extension;
    private double previousExtension;
    private ItemStack heldItem = ItemStack.EMPTY;

    public SableTrackBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    public double getLerpedExtension(float partialTicks) {
        return previousExtension + (extension - previousExtension) * partialTicks;
    }

    @Override
    public void tick() {
        previousExtension = extension;
        Level level = getLevel();
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        float radius = TracksContent.radius(heldItem.getItem());
        if (level == null || subLevel == null || radius <= 0.0F) {
            liftedUp = true;
            angularVelocity = 0.0;
            return;
        }

        Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        Vec3i axle = Direction.get(Direction.AxisDirection.POSITIVE, facing.getAxis()).getNormal();
        Vector3d longitudinalAxis = new Vector3d(axle.getZ(), 0.0, axle.getX());
        TerrainCastResult result = computeMaxExtensionToTerrain(longitudinalAxis, subLevel.logicalPose(), CONTACT_SAMPLES);
        liftedUp = result.minInteractingBlock == null;
        extension = Math.min(result.maxExtension, MAX_EXTENSION);

        Vector3d velocity = Sable.HELPER.getVelocity(level, JOMLConversion.toJOML(getTrackCenter(facing)));
        double groundSpeed = subLevel.logicalPose().transformNormalInverse(velocity).div(20.0).dot(longitudinalAxis);
        angularVelocity = liftedUp ? 0.0 : groundSpeed / radius;
    }

    /** The rest position of the part's wheel centre, in plot coordinates. */
    private Vec3 getTrackCenter(Direction facing) {
        return getBlockPos().relative(facing).getCenter();
    }

    public TerrainCastResult computeMaxExtensionToTerrain(Vector3dc longitudinalAxis, Pose3dc pose, int samples) {
        return cast(longitudinalAxis, pose, samples, MAX_EXTENSION);
    }

    /** The Tracks+ overload: a drive wheel's cast reaches extraReach further down. */
    public TerrainCastResult computeMaxExtensionToTerrain(Vector3dc longitudinalAxis, Pose3dc pose, int samples,
                                                          double extraReach, boolean driveWheel) {
        return cast(longitudinalAxis, pose, samples, MAX_EXTENSION + (driveWheel ? extraReach : 0.0));
    }

    /**
     * Casts straight down from samples spread along the part's length and keeps the nearest
     * ground: the extension that reaches it and the block touched (null when none is in reach).
     */
    private TerrainCastResult cast(Vector3dc longitudinalAxis, Pose3dc pose, int samples, double reach) {
        float radius = TracksContent.radius(heldItem.getItem());
        Vec3 center = getTrackCenter(getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING));
        TerrainCastResult nearest = new TerrainCastResult(reach, null);
        for (int sample = 0; sample < samples; sample++) {
            double offset = samples == 1 ? 0.0 : radius * (sample / (samples - 1.0) - 0.5);
            Vec3 start = pose.transformPosition(center.add(longitudinalAxis.x() * offset, 0.0,
                    longitudinalAxis.z() * offset));
            BlockPos column = BlockPos.containing(start);
            for (int y = column.getY(); start.y - (y + 1) - radius <= reach; y--) {
                BlockPos below = new BlockPos(column.getX(), y, column.getZ());
                BlockState state = getLevel().getBlockState(below);
                if (!state.isAir() && state.getFluidState().isEmpty() && y + 1 <= start.y) {
                    double needed = Math.max(0.0, start.y - (y + 1) - radius);
                    if (nearest.minInteractingBlock == null || needed < nearest.maxExtension) {
                        nearest = new TerrainCastResult(needed, below);
                    }
                    break;
                }
            }
        }
        return nearest;
    }

    /** The extension that reaches the ground, and the block touched (null for none). */
    public static class TerrainCastResult {
        private final double maxExtension;
        private final BlockPos minInteractingBlock;

        public TerrainCastResult(double maxExtension, BlockPos minInteractingBlock) {
            this.maxExtension = maxExtension;
            this.minInteractingBlock = minInteractingBlock;
        }
    }
}
