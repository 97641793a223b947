package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.surface.SurfaceType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Immutable wheel contact data for one game tick. */
public record WheelObservation(
        SurfaceType surface,
        BlockState blockState,
        ResourceLocation blockId,
        ResourceLocation wheelId,
        float radius,
        double rollingSpeed,
        double lateralSpeed,
        Vec3 worldPosition,
        long gameTime
) {
}
