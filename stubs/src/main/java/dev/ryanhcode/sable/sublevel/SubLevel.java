// Stand-in for Sable's SubLevel: a moving piece of world. Its blocks live in a plot of the level,
// and its logical pose places that plot in the world; the pose moves by the velocity each tick.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

public final class SubLevel {
    /** Half the width of a plot, in blocks. */
    private static final int PLOT_RADIUS = 2048;

    private final BlockPos plotOrigin;
    private final Pose3d pose = new Pose3d();
    private final Vector3d velocity = new Vector3d();

    public SubLevel(BlockPos plotOrigin) {
        this.plotOrigin = plotOrigin;
        pose.rotationPoint().set(plotOrigin.getX(), plotOrigin.getY(), plotOrigin.getZ());
    }

    public BlockPos plotOrigin() {
        return plotOrigin;
    }

    public Pose3dc logicalPose() {
        return pose;
    }

    public Pose3d pose() {
        return pose;
    }

    /** World velocity in blocks per second. */
    public Vector3d velocity() {
        return velocity;
    }

    public boolean plotContains(double x, double z) {
        return Math.abs(x - plotOrigin.getX()) < PLOT_RADIUS && Math.abs(z - plotOrigin.getZ()) < PLOT_RADIUS;
    }

    /** One tick of motion: a twentieth of the per-second velocity. */
    public void tick() {
        pose.position().fma(1.0 / 20.0, velocity);
    }
}
