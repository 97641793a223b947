// Stand-in for Sable's helper: the sub-levels of the client world, which one holds a block entity,
// and the world velocity of a point in a plot.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SubLevelHelper {
    /** Plots lie far out along X, one every 8192 blocks. */
    private static final int PLOT_SPACING = 8192;
    private static final int FIRST_PLOT_X = 1_000_000;

    private final Map<String, SubLevel> subLevels = new LinkedHashMap<>();

    /** A new sub-level, its plot origin placed at the world position with the yaw in degrees. */
    public synchronized SubLevel create(String name, double x, double y, double z, double yawDegrees) {
        BlockPos origin = new BlockPos(FIRST_PLOT_X + PLOT_SPACING * subLevels.size(), 0, FIRST_PLOT_X);
        SubLevel subLevel = new SubLevel(origin);
        subLevel.pose().position().set(x, y, z);
        subLevel.pose().orientation().identity().rotateY(Math.toRadians(yawDegrees));
        subLevels.put(name, subLevel);
        return subLevel;
    }

    public synchronized SubLevel byName(String name) {
        return subLevels.get(name);
    }

    public synchronized List<SubLevel> all() {
        return new ArrayList<>(subLevels.values());
    }

    public synchronized void clear() {
        subLevels.clear();
    }

    public SubLevel getContaining(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        return containing(pos.getX() + 0.5, pos.getZ() + 0.5);
    }

    /** The world velocity, in blocks per second, of a point of a plot; zero outside every plot. */
    public Vector3d getVelocity(Level level, Vector3dc plotPoint) {
        SubLevel subLevel = containing(plotPoint.x(), plotPoint.z());
        return subLevel == null ? new Vector3d() : new Vector3d(subLevel.velocity());
    }

    private synchronized SubLevel containing(double x, double z) {
        for (SubLevel subLevel : subLevels.values()) {
            if (subLevel.plotContains(x, z)) {
                return subLevel;
            }
        }
        return null;
    }
}
