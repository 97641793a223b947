// Stand-in for Sable's Pose3dc: a read-only pose that maps sub-level plot coordinates into the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** Where the rotation point lands in the world. */
    Vector3dc position();

    Quaterniondc orientation();

    /** The plot point that the pose rotates about. */
    Vector3dc rotationPoint();

    /** A plot position to its world position. */
    default Vec3 transformPosition(Vec3 plotPosition) {
        Vector3d result = new Vector3d(plotPosition.x, plotPosition.y, plotPosition.z)
                .sub(rotationPoint());
        orientation().transform(result).add(position());
        return new Vec3(result.x, result.y, result.z);
    }

    /** A plot direction to its world direction. */
    default Vec3 transformNormal(Vec3 plotNormal) {
        Vector3d result = orientation().transform(new Vector3d(plotNormal.x, plotNormal.y, plotNormal.z));
        return new Vec3(result.x, result.y, result.z);
    }

    /** Turns a world direction into the plot frame, in place. */
    default Vector3d transformNormalInverse(Vector3d worldNormal) {
        return orientation().transformInverse(worldNormal);
    }
}
