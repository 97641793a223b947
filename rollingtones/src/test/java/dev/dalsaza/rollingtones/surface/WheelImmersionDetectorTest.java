/*
 * Checks how WheelImmersionDetector grades a wheel centre and radius as DRY, WATERLINE or
 * SUBMERGED by sampling below and above the centre against water in the client level.
 */
package dev.dalsaza.rollingtones.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WheelImmersionDetectorTest {
    @Test
    void samplesBelowAndAboveTheCentreAgainstTheWaterSurface() {
        // With no level loaded, the wheel counts as DRY.
        Minecraft.getInstance().level = null;
        assertEquals(WheelImmersion.DRY, WheelImmersionDetector.detect(new Vec3(0.5, 64.5, 0.5), 1.0));

        ClientLevel level = new ClientLevel();
        Minecraft.getInstance().level = level;
        level.setBlock(new BlockPos(0, 64, 0), Blocks.WATER.defaultBlockState());
        // A lone water block fills 8/9 of its height: a sample at 64.95 is above its surface.
        assertEquals(WheelImmersion.DRY, WheelImmersionDetector.detect(new Vec3(0.5, 65.3, 0.5), 1.0));
        // At centre 65.0, the lower sample falls under the surface of the water in block 64 while
        // the upper one lies above it.
        assertEquals(WheelImmersion.WATERLINE, WheelImmersionDetector.detect(new Vec3(0.5, 65.0, 0.5), 1.0));
        level.setBlock(new BlockPos(0, 65, 0), Blocks.WATER.defaultBlockState());
        assertEquals(WheelImmersion.SUBMERGED, WheelImmersionDetector.detect(new Vec3(0.5, 65.0, 0.5), 1.0));
    }
}
