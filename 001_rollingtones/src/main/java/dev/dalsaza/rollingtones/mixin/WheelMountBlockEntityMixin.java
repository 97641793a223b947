/*
 * Hooks the client tick of the wheel mount block entity so that each mounted tire drives its own
 * rolling and skidding loop. At the head of every tick the contact block is cleared. The return of
 * computeMaxExtensionToTerrain then captures the block the tire touches, but only when its result
 * implements TerrainCastResultAccessor. At the end of the tick the mixin either fades the sounds
 * or builds a WheelObservation from the wheel position, speeds, surface and water state. Each
 * block entity keeps one WheelSoundController, created lazily on its first client tick.
 */
package dev.dalsaza.rollingtones.mixin;

import dev.dalsaza.rollingtones.sound.WheelObservation;
import dev.dalsaza.rollingtones.sound.WheelSoundController;
import dev.dalsaza.rollingtones.surface.SurfaceClassifier;
import dev.dalsaza.rollingtones.surface.WheelImmersion;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.JOMLConversion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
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

@Mixin(targets = "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity", remap = false)
public abstract class WheelMountBlockEntityMixin extends BlockEntity {
	@Shadow private boolean liftedUp;
	@Shadow private double angularVelocity;
	@Shadow private double chasingYaw;
	@Shadow private double extension;
	@Unique private WheelSoundController rollingtones$controller;
	/**
	 * Holds the block touched during the current tick only; null means no terrain contact was
	 * captured since the tick began.
	 */
	@Unique private BlockPos rollingtones$contactBlock;

	protected WheelMountBlockEntityMixin(final BlockEntityType<?> type, final BlockPos position,
										 final BlockState state) {
		super(type, position, state);
	}

	@Shadow public abstract ItemStack getHeldItem();

	@Inject(method = "tick", at = @At("HEAD"), remap = false)
	private void rollingtones$beginWheelTick(final CallbackInfo callback) {
		// Clearing first means a contact from an earlier tick can never keep sound alive when the
		// terrain cast does not run or yields no contact this tick.
		this.rollingtones$contactBlock = null;
	}

	@Inject(method = "computeMaxExtensionToTerrain", at = @At("RETURN"), remap = false)
	private void rollingtones$captureContact(final CallbackInfoReturnable<?> callback) {
		final Object result = callback.getReturnValue();
		// Return values that do not implement the accessor leave the contact null, which silences
		// the wheel below.
		if (result instanceof TerrainCastResultAccessor accessor) {
			this.rollingtones$contactBlock = accessor.rollingtones$getMinInteractingBlock();
		}
	}

	@Inject(method = "tick", at = @At("RETURN"), remap = false)
	private void rollingtones$updateWheelSound(final CallbackInfo callback) {
		final var level = this.getLevel();
		// Only the client plays sounds, so the server never allocates a controller.
		if (level == null || !level.isClientSide()) {
			return;
		}
		if (this.rollingtones$controller == null) {
			this.rollingtones$controller = new WheelSoundController();
		}

		final ItemStack heldItem = this.getHeldItem();
		final TireLike tire = heldItem.get(OffroadDataComponents.TIRE);
		final var subLevel = Sable.HELPER.getContaining(this);
		// A missing tire component, no containing sub-level, a lifted wheel or no contact all fade
		// the loops rather than cutting them off.
		if (tire == null || subLevel == null || this.liftedUp || this.rollingtones$contactBlock == null) {
			this.rollingtones$controller.silence();
			return;
		}

		final Direction facing = this.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
		// The wheel center is the block in front of the mount, lowered by the suspension
		// extension; an extension of 0.5 puts it half a block below that block's center.
		final Vec3 localWheelPosition = this.getBlockPos().relative(facing).getCenter().add(0.0, -this.extension, 0.0);
		final Vec3 worldWheelPosition = subLevel.logicalPose().transformPosition(localWheelPosition);
		final Vector3d velocity = Sable.HELPER.getVelocity(level, JOMLConversion.atCenterOf(this.getBlockPos().relative(facing)));
		// Velocity in the sub-level's local frame, scaled to blocks per tick
		final Vector3d localVelocity = subLevel.logicalPose().transformNormalInverse(velocity).div(20.0);
		final Direction.Axis axleAxis = facing.getAxis();
		final var axleNormal = Direction.get(Direction.AxisDirection.POSITIVE, axleAxis).getNormal();
		// The lateral axis runs along the axle. The forward axis swaps X and Z to get the
		// horizontal perpendicular. Both are turned by the steering yaw; for an X-facing mount
		// with zero yaw, lateral is (1,0,0) and forward is (0,0,1).
		final Vector3d lateralAxis = new Vector3d(axleNormal.getX(), axleNormal.getY(), axleNormal.getZ()).rotateY(this.chasingYaw);
		final Vector3d forwardAxis = new Vector3d(axleNormal.getZ(), 0.0, axleNormal.getX()).rotateY(this.chasingYaw);

		final double forwardSpeed = Math.abs(localVelocity.dot(forwardAxis));
		final double spinSurfaceSpeed = Math.abs(this.angularVelocity * tire.radius());
		// Taking the larger of ground speed and spin surface speed lets a wheel spinning in place
		// still roll audibly; angular velocity 2 with radius 0.5 gives 1.0 blocks per tick.
		final double rollingSpeed = Math.max(forwardSpeed, spinSurfaceSpeed);
		// Sideways sliding speed is what feeds the skid loop.
		final double lateralSpeed = Math.abs(localVelocity.dot(lateralAxis));
		final BlockState blockState = level.getBlockState(this.rollingtones$contactBlock);
		final ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(blockState.getBlock());
		final ResourceLocation wheelId = BuiltInRegistries.ITEM.getKey(heldItem.getItem());
		final WheelImmersion immersion = rollingtones$getImmersion(worldWheelPosition, tire.radius());
		// A fully submerged wheel makes no surface sound at all, so it fades instead of
		// classifying the block.
		if (immersion == WheelImmersion.SUBMERGED) {
			this.rollingtones$controller.silence();
			return;
		}
		// The waterline flag lets the classifier choose a splashing variant when only the lower
		// part of the tire is wet.
		final var surface = SurfaceClassifier.classify(blockState, blockId, immersion == WheelImmersion.WATERLINE);

		this.rollingtones$controller.update(new WheelObservation(
			surface,
			blockState,
			blockId,
			wheelId,
			tire.radius(),
			rollingSpeed,
			lateralSpeed,
			worldWheelPosition,
			level.getGameTime()
		));
	}

	/**
	 * Reads the client world rather than the block entity's level, returning DRY when none is
	 * loaded. The upper sample decides first: with radius 1 it sits 0.7 above the center, and
	 * water there means SUBMERGED whatever the lower sample, taken 0.35 below, reports.
	 */
	@Unique
	private static WheelImmersion rollingtones$getImmersion(final Vec3 wheelCenter, final float radius) {
		final var minecraft = Minecraft.getInstance();
		final var level = minecraft.level;
		if (level == null) {
			return WheelImmersion.DRY;
		}

		// Sample water below and above the wheel center to tell a waterline from full submersion
		final Vec3 lowerSample = wheelCenter.add(0.0, -radius * 0.35, 0.0);
		final Vec3 upperSample = wheelCenter.add(0.0, radius * 0.7, 0.0);
		final boolean lowerInWater = rollingtones$isPointInWater(level, lowerSample);
		final boolean upperInWater = rollingtones$isPointInWater(level, upperSample);
		if (upperInWater) {
			return WheelImmersion.SUBMERGED;
		}
		return lowerInWater ? WheelImmersion.WATERLINE : WheelImmersion.DRY;
	}

	/**
	 * A point counts as wet only if its block holds a water-tagged fluid and the point lies below
	 * that fluid's surface; for a block at y 64 with fluid height 0.5 the surface is 64.5, so a
	 * sample at 64.7 is dry.
	 */
	@Unique
	private static boolean rollingtones$isPointInWater(final ClientLevel level,
													   final Vec3 sample) {
		final BlockPos blockPosition = BlockPos.containing(sample);
		final var fluid = level.getFluidState(blockPosition);
		if (!fluid.is(FluidTags.WATER)) {
			return false;
		}
		final double surfaceY = blockPosition.getY() + fluid.getHeight(level, blockPosition);
		return sample.y < surfaceY;
	}
}
