/*
 * Adds client-side rolling sound to the wheel mount block entity. Each tick starts by clearing the
 * captured contact, and the terrain cast's return fills it with the nearest interacting block.
 * After the tick, the wheel's world position, its steered forward and lateral speeds, the contact
 * surface and the immersion are packed into an observation for a per-block sound controller. The
 * controller is bound to the containing sub-level and is rebuilt when that sub-level changes. A
 * missing tire or sub-level, no contact, being lifted or full submersion silences the controller
 * instead of updating it.
 */
package dev.dalsaza.rollingtones.mixin;

import dev.dalsaza.rollingtones.sound.WheelObservation;
import dev.dalsaza.rollingtones.sound.WheelSoundController;
import dev.dalsaza.rollingtones.surface.SurfaceClassifier;
import dev.dalsaza.rollingtones.surface.SurfaceType;
import dev.dalsaza.rollingtones.surface.WheelImmersion;
import dev.dalsaza.rollingtones.surface.WheelImmersionDetector;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity",
        remap = false)
public abstract class WheelMountBlockEntityMixin extends BlockEntity {
    /**
     * Mirrored target state: liftedUp and the captured contact gate sound, extension lowers the
     * wheel, chasingYaw steers the axes and angularVelocity gives the spin speed.
     */
    @Shadow private boolean liftedUp;
    @Shadow private double angularVelocity;
    @Shadow private double chasingYaw;
    @Shadow private double extension;

    /**
     * The controller belongs to this block entity and is tied to soundGroup, the sub-level it was
     * built for; contactBlock is per-tick scratch that is reset at HEAD.
     */
    @Unique private WheelSoundController rollingtones$controller;
    @Unique private SubLevel rollingtones$soundGroup;
    @Unique private BlockPos rollingtones$contactBlock;

    protected WheelMountBlockEntityMixin(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state);
    }

    @Shadow public abstract ItemStack getHeldItem();

    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void rollingtones$beginWheelTick(CallbackInfo callback) {
        // Resetting at HEAD means a tick that runs no terrain cast leaves contact null, and the
        // wheel is silenced.
        this.rollingtones$contactBlock = null;
    }

    @Inject(method = "computeMaxExtensionToTerrain", at = @At("RETURN"), remap = false)
    private void rollingtones$captureContact(CallbackInfoReturnable<?> callback) {
        // Runs on each return of the cast, so a later cast in the same tick overwrites an earlier
        // one.
        Object result = callback.getReturnValue();
        if (result instanceof TerrainCastResultAccessor accessor) {
            this.rollingtones$contactBlock = accessor.rollingtones$getMinInteractingBlock();
        }
    }

    @Inject(method = "tick", at = @At("RETURN"), remap = false)
    private void rollingtones$updateWheelSound(CallbackInfo callback) {
        Level level = this.getLevel();
        // Sound is produced only on the client side.
        if (level == null || !level.isClientSide()) {
            return;
        }

        ItemStack item = this.getHeldItem();
        TireLike tire = item.get(OffroadDataComponents.TIRE);
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        // Without a tire component or a sub-level, nothing is built; an existing controller is
        // only silenced and is kept.
        if (tire == null || subLevel == null) {
            if (this.rollingtones$controller != null) {
                this.rollingtones$controller.silence();
            }
            return;
        }

        // Moving to another sub-level stops the old controller immediately before a new one is
        // bound to the current sub-level.
        if (this.rollingtones$controller == null || this.rollingtones$soundGroup != subLevel) {
            if (this.rollingtones$controller != null) {
                this.rollingtones$controller.stopImmediately();
            }
            this.rollingtones$soundGroup = subLevel;
            this.rollingtones$controller = new WheelSoundController(subLevel);
        }

        if (this.liftedUp || this.rollingtones$contactBlock == null) {
            this.rollingtones$controller.silence();
            return;
        }

        Direction facing = this.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        // The wheel sits in the block next to the mount in its facing direction, centred and
        // lowered by the current extension; velocity is sampled at that neighbouring block's
        // centre.
        Vec3 localWheelPosition =
                this.getBlockPos().relative(facing).getCenter().add(0.0, -this.extension, 0.0);
        Vec3 worldWheelPosition = subLevel.logicalPose().transformPosition(localWheelPosition);

        Vector3d velocity = Sable.HELPER.getVelocity(level, JOMLConversion.atCenterOf(this.getBlockPos().relative(facing)));
        // Rotated into local space and divided by 20, the game's ticks per second.
        Vector3d localVelocity = subLevel.logicalPose().transformNormalInverse(velocity).div(20.0);

        Direction.Axis axleAxis = facing.getAxis();
        Vec3i axleNormal = Direction.get(Direction.AxisDirection.POSITIVE, axleAxis).getNormal();
        // Both axes are rotated about Y by chasingYaw so a steered wheel measures motion along its
        // own heading; with yaw 0 and axis X, lateral is (1,0,0) and forward is (0,0,1).
        Vector3d lateralAxis = new Vector3d(axleNormal.getX(), axleNormal.getY(), axleNormal.getZ())
                .rotateY(this.chasingYaw);
        Vector3d forwardAxis = new Vector3d(axleNormal.getZ(), 0.0, axleNormal.getX()).rotateY(this.chasingYaw);
        double forwardSpeed = Math.abs(localVelocity.dot(forwardAxis));
        double spinSurfaceSpeed = Math.abs(this.angularVelocity * tire.radius());
        // The larger of forward body speed and tire surface speed counts, so a wheel that spins
        // without moving still reads as rolling.
        double rollingSpeed = Math.max(forwardSpeed, spinSurfaceSpeed);
        double lateralSpeed = Math.abs(localVelocity.dot(lateralAxis));
        BlockState contactState = level.getBlockState(this.rollingtones$contactBlock);
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(contactState.getBlock());
        ResourceLocation wheelId = BuiltInRegistries.ITEM.getKey(item.getItem());
        WheelImmersion immersion =
                WheelImmersionDetector.detect(worldWheelPosition, tire.radius());
        // Submerged wheels are silenced; waterline immersion reaches the classifier only as a
        // flag.
        if (immersion == WheelImmersion.SUBMERGED) {
            this.rollingtones$controller.silence();
            return;
        }
        SurfaceType surface =
                SurfaceClassifier.classify(contactState, blockId, immersion == WheelImmersion.WATERLINE);

        this.rollingtones$controller.update(new WheelObservation(surface, contactState, blockId,
                wheelId, tire.radius(), rollingSpeed, lateralSpeed,
                worldWheelPosition, level.getGameTime()));
    }
}
