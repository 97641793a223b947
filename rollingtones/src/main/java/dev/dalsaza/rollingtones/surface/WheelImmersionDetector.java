/*
 * Tells how far a wheel is in water by testing two points on the client's current level against
 * the water surface; with no level loaded it reports DRY.
 */
package dev.dalsaza.rollingtones.surface;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public final class WheelImmersionDetector {
    private WheelImmersionDetector() {
    }

    public static WheelImmersion detect(Vec3 wheelCenter, double radius) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return WheelImmersion.DRY;
        }

        // Samples sit 0.35 radius below and 0.70 radius above the center; with radius 1 and center
        // y 64.5 they are at 64.15 and 65.2.
        Vec3 lowerSample = wheelCenter.add(0, -radius * 0.35, 0);
        Vec3 upperSample = wheelCenter.add(0, radius * 0.70, 0);
        boolean lowerInWater = isPointInWater(level, lowerSample);
        boolean upperInWater = isPointInWater(level, upperSample);

        // A wet upper sample means SUBMERGED whatever the lower one shows.
        if (upperInWater) {
            return WheelImmersion.SUBMERGED;
        }
        return lowerInWater ? WheelImmersion.WATERLINE : WheelImmersion.DRY;
    }

    private static boolean isPointInWater(ClientLevel level, Vec3 sample) {
        BlockPos blockPosition = BlockPos.containing(sample);
        FluidState fluid = level.getFluidState(blockPosition);
        if (!fluid.is(FluidTags.WATER)) {
            return false;
        }

        // Example: block y 64 with fluid height 0.875 puts the surface at 64.875, so a sample at
        // 64.15 counts as in water.
        double surfaceY = blockPosition.getY() + fluid.getHeight(level, blockPosition);
        return sample.y < surfaceY;
    }
}
