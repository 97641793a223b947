// Stand-in for Sable's JOMLConversion: Minecraft vectors to JOML vectors.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class JOMLConversion {
    private JOMLConversion() {
    }

    public static Vector3d toJOML(Vec3 vector) {
        return new Vector3d(vector.x, vector.y, vector.z);
    }

    public static Vector3d atCenterOf(Vec3i position) {
        return new Vector3d(position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5);
    }
}
