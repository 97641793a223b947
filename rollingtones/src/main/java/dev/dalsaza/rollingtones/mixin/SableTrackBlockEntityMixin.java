/*
 * Hooks the track block entity's tick to turn its motion and ground contact into rolling sounds on
 * the client. Each tick starts by clearing the captured contact, and the terrain cast's return
 * value fills it with the nearest interacting block and its extension distance. After the tick,
 * the track's contact point and sub-level velocity are split into rolling and sideways speeds. An
 * ambience sample is submitted whenever the track is not submerged, and a terrain observation is
 * submitted only when a contact block lies within range. Drive wheels with no cast result this
 * tick fall back to an explicit probe.
 */
package dev.dalsaza.rollingtones.mixin;

import dev.dalsaza.rollingtones.compat.tracks.TrackPartProfiles;
import dev.dalsaza.rollingtones.compat.tracks.TracksPlusDriveContactProbe;
import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;
import dev.dalsaza.rollingtones.sound.TrackAmbienceManager;
import dev.dalsaza.rollingtones.sound.WheelObservation;
import dev.dalsaza.rollingtones.sound.WheelSoundController;
import dev.dalsaza.rollingtones.surface.SurfaceClassifier;
import dev.dalsaza.rollingtones.surface.SurfaceType;
import dev.dalsaza.rollingtones.surface.WheelImmersion;
import dev.dalsaza.rollingtones.surface.WheelImmersionDetector;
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
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.qwxon.tracks.content.blocks.sable_track.SableTrackBlockEntity",
        remap = false)
public abstract class SableTrackBlockEntityMixin extends BlockEntity {
    /**
     * The full JVM descriptor binds the injection to exactly the overload that takes a vector, a
     * pose and an int and returns the nested TerrainCastResult.
     */
    private static final String ROLLINGTONES$TERRAIN_CAST =
            "computeMaxExtensionToTerrain(Lorg/joml/Vector3dc;Ldev/ryanhcode/sable/companion/math/Pose3dc;I)Ldev/qwxon/tracks/content/blocks/sable_track/SableTrackBlockEntity$TerrainCastResult;";

    /**
     * Mirrored from the target: liftedUp decides contact range unless the drive probe supplies a
     * distance, and angularVelocity times the profile radius gives the tread speed.
     */
    @Shadow private boolean liftedUp;
    @Shadow private double angularVelocity;
    /**
     * Per-tick scratch state, reset at tick HEAD and filled by the terrain cast hook or the drive
     * probe; null means no contact this tick, and the distance stays infinite until a result
     * arrives.
     */
    @Unique private BlockPos rollingtones$contactBlock;
    @Unique private double rollingtones$contactDistance;

    protected SableTrackBlockEntityMixin(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state);
    }

    @Shadow public abstract ItemStack getHeldItem();

    @Shadow public abstract double getLerpedExtension(float partialTicks);

    /**
     * Calls the target's own track-centre calculation, whose result is treated as local sub-level
     * space.
     */
    @Invoker(value = "getTrackCenter", remap = false)
    protected abstract Vec3 rollingtones$invokeTrackCenter(Direction facing);

    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void rollingtones$beginTrackTick(CallbackInfo callback) {
        // Clearing at HEAD stops a contact from an earlier tick from producing terrain sound when
        // this tick runs no terrain cast.
        this.rollingtones$contactBlock = null;
        this.rollingtones$contactDistance = Double.POSITIVE_INFINITY;
    }

    @Inject(method = ROLLINGTONES$TERRAIN_CAST, at = @At("RETURN"), remap = false)
    private void rollingtones$captureTrackContact(CallbackInfoReturnable<?> callback) {
        // Runs on each return of the cast, so if a tick casts more than once, the last result
        // wins; results that don't implement the accessor are ignored.
        Object result = callback.getReturnValue();
        if (result instanceof TrackTerrainCastResultAccessor accessor) {
            this.rollingtones$contactBlock = accessor.rollingtones$getMinInteractingBlock();
            this.rollingtones$contactDistance = accessor.rollingtones$getMaxExtension();
        }
    }

    @Inject(method = "tick", at = @At("RETURN"), remap = false)
    private void rollingtones$updateTrackSounds(CallbackInfo callback) {
        Level level = this.getLevel();
        // Sound is client-side only, and a track with no resolved profile or no containing
        // sub-level produces nothing.
        if (level == null || !level.isClientSide()) {
            return;
        }

        ItemStack item = this.getHeldItem();
        TrackPartProfiles.Profile profile = TrackPartProfiles.resolve(item);
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        if (profile == null || subLevel == null) {
            return;
        }

        float radius = profile.radius();

        Direction facing = this.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        Vec3 localTrackCenter = this.rollingtones$invokeTrackCenter(facing);
        // Lowers the local track centre by the current extension (partial tick 1.0) to get the
        // contact centre, then maps it to world space through the sub-level pose.
        Vec3 localContactCenter =
                localTrackCenter.add(0.0, -this.getLerpedExtension(1.0f), 0.0);
        Vec3 worldTrackCenter =
                subLevel.logicalPose().transformPosition(localContactCenter);

        Vector3d velocity = Sable.HELPER.getVelocity(level, JOMLConversion.toJOML(localTrackCenter));
        // World velocity is rotated into the sub-level's local frame and divided by 20, the game's
        // ticks per second, before it is split along the axes.
        Vector3d localVelocity = subLevel.logicalPose().transformNormalInverse(velocity).div(20.0);

        Direction.Axis axleAxis = facing.getAxis();
        Vec3i axleNormal = Direction.get(Direction.AxisDirection.POSITIVE, axleAxis).getNormal();
        Vector3d lateralAxis = new Vector3d(axleNormal.getX(), axleNormal.getY(), axleNormal.getZ());
        // Facing north or south gives axis Z and normal (0,0,1), so lateral is (0,0,1) and the
        // longitudinal axis swaps x and z to (1,0,0); east or west gives the reverse.
        Vector3d longitudinalAxis = new Vector3d(axleNormal.getZ(), 0.0, axleNormal.getX());

        double longitudinalSpeed = Math.abs(localVelocity.dot(longitudinalAxis));
        double treadSurfaceSpeed = Math.abs(this.angularVelocity * radius);
        // The larger of body speed and tread surface speed counts as rolling, so a track spinning
        // in place still rolls; e.g. body 0.02 and angular velocity 0.5 at radius 0.5 give 0.25.
        double rollingSpeed = Math.max(longitudinalSpeed, treadSurfaceSpeed);
        double lateralSpeed = Math.abs(localVelocity.dot(lateralAxis));
        long gameTime = level.getGameTime();
        Vec3 worldLongitudinalAxis = subLevel.logicalPose().transformNormal(
                new Vec3(longitudinalAxis.x, longitudinalAxis.y, longitudinalAxis.z)).normalize();
        WheelImmersion immersion =
                WheelImmersionDetector.detect(worldTrackCenter, radius);
        // Ambience is submitted before any contact check, so a lifted or contactless track still
        // feeds it as long as it is not submerged.
        if (immersion != WheelImmersion.SUBMERGED) {
            TrackAmbienceManager.submit(subLevel, gameTime, this.getBlockPos(),
                    worldTrackCenter, worldLongitudinalAxis, longitudinalSpeed);
        }

        boolean usedTracksPlusDriveProbe = false;
        boolean terrainSoundMoving =
                rollingSpeed > RollingTonesClientConfig.ROLL_START_SPEED.get()
                        || lateralSpeed > RollingTonesClientConfig.SKID_START_SPEED.get();
        // The probe runs only for drive-wheel profiles that got no cast result this tick, are not
        // submerged, exceed either configured start speed and are within audible range.
        if (this.rollingtones$contactBlock == null && profile.driveWheel()
                && immersion != WheelImmersion.SUBMERGED && terrainSoundMoving
                && WheelSoundController.isWithinAudibleRange(worldTrackCenter)) {
            Object result = TracksPlusDriveContactProbe.query(this, longitudinalAxis,
                    subLevel.logicalPose(), profile.contactSamples());
            if (result instanceof TrackTerrainCastResultAccessor accessor) {
                this.rollingtones$contactBlock = accessor.rollingtones$getMinInteractingBlock();
                this.rollingtones$contactDistance = accessor.rollingtones$getMaxExtension();
                usedTracksPlusDriveProbe = true;
            }
        }

        // Without the probe, the target's liftedUp flag decides range; with it, the probe's
        // extension must not exceed twice the radius plus 0.25, e.g. 1.25 for radius 0.5.
        boolean outsideContactRange = this.liftedUp;
        if (usedTracksPlusDriveProbe) {
            outsideContactRange = this.rollingtones$contactDistance > radius * 2.0 + 0.25;
        }

        if (outsideContactRange || this.rollingtones$contactBlock == null
                || immersion == WheelImmersion.SUBMERGED) {
            return;
        }

        // Classification gets the contact block state, its registry id and a waterline flag; the
        // observation also carries the track item id, the radius and both speeds.
        BlockState contactState = level.getBlockState(this.rollingtones$contactBlock);
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(contactState.getBlock());
        ResourceLocation trackId = BuiltInRegistries.ITEM.getKey(item.getItem());
        SurfaceType surface = SurfaceClassifier.classify(contactState, blockId,
                immersion == WheelImmersion.WATERLINE);
        TrackAmbienceManager.submitTerrain(subLevel, gameTime, this.getBlockPos(),
                new WheelObservation(surface, contactState, blockId, trackId, radius,
                        rollingSpeed, lateralSpeed, worldTrackCenter, gameTime));
    }
}
