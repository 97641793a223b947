// Stand-in for Minecraft's Direction with its axes.
package net.minecraft.core;

import java.util.Locale;

/**
 * The six unit directions, each keeping its axis, sign and offset vector; lookups by axis and sign
 * or by lower-case name scan all six constants.
 */
public enum Direction {
    DOWN(Axis.Y, AxisDirection.NEGATIVE, new Vec3i(0, -1, 0)),
    UP(Axis.Y, AxisDirection.POSITIVE, new Vec3i(0, 1, 0)),
    NORTH(Axis.Z, AxisDirection.NEGATIVE, new Vec3i(0, 0, -1)),
    SOUTH(Axis.Z, AxisDirection.POSITIVE, new Vec3i(0, 0, 1)),
    WEST(Axis.X, AxisDirection.NEGATIVE, new Vec3i(-1, 0, 0)),
    EAST(Axis.X, AxisDirection.POSITIVE, new Vec3i(1, 0, 0));

    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(Axis axis, AxisDirection axisDirection, Vec3i normal) {
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = normal;
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        for (Direction direction : values()) {
            if (direction.axis == axis && direction.axisDirection == axisDirection) {
                return direction;
            }
        }
        throw new IllegalArgumentException("No direction for " + axisDirection + " " + axis);
    }

    /** The direction of that lower-case name, or null. */
    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.getName().equals(name)) {
                return direction;
            }
        }
        return null;
    }

    public Axis getAxis() {
        return axis;
    }

    public Vec3i getNormal() {
        return normal;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }
}
