// Stand-in for Minecraft's Entity: a position and an eye height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private final double eyeHeight;
    private Vec3 position = Vec3.ZERO;

    /**
     * Takes a fixed eye height, while the game's Entity is built from a type and a level.
     */
    public Entity(double eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, eyeHeight, 0.0);
    }
}
