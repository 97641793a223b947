// Stand-in for Minecraft's BlockPos: the integer position of one block.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block holding a point: each coordinate floored. */
    public static BlockPos containing(Vec3 point) {
        return new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos relative(Direction direction) {
        Vec3i normal = direction.getNormal();
        return offset(normal.getX(), normal.getY(), normal.getZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public Vec3 getCenter() {
        return new Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5);
    }

    /** Positions here are never mutable, so this is the position itself. */
    public BlockPos immutable() {
        return this;
    }
}
