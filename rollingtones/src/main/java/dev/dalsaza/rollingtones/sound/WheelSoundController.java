/*
 * Converts each wheel observation into target volume and pitch for two independent loops, rolling
 * and skidding, each played as a LoopingWheelSound through the Minecraft sound manager. update
 * resolves tuning, turns rolling and lateral speed into intensities and passes targets to
 * updateRolling and updateSkidding, which share the same steps. Those steps discard loops the
 * engine no longer plays, stop loops outright beyond the listener range, fade loops that are too
 * quiet or have no event, fade the old loop when the event changes, and start new loops, retrying
 * failed starts on a timer. Each controller registers itself with WheelSoundManager and keeps its
 * last observation for lookups.
 */
package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.config.ResolvedTuning;
import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;
import dev.dalsaza.rollingtones.config.TuningManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Maps wheel observations onto independently controlled rolling and skidding loops. */
public final class WheelSoundController {
    /**
     * Target volumes at or below this neither start a loop nor keep one playing.
     */
    private static final float START_THRESHOLD = 0.002F;
    /** Minimum ticks between attempts to restart a loop whose previous start failed. */
    private static final long FAILED_START_RETRY_TICKS = 20;

    /**
     * The group key passed to SoundVariantManager.acquire for both loops.
     */
    private final Object soundGroup;
    private LoopingWheelSound rolling;
    /**
     * The event the current loop was started for; it is kept after a dropped loop so that restarts
     * wait for canRetry.
     */
    private ResourceLocation rollingEvent;
    private double rollingPitchUnit;
    /**
     * The tick of the last start attempt, successful or not; Long.MIN_VALUE lets the next attempt
     * happen at once.
     */
    private long rollingLastStart = Long.MIN_VALUE;
    private LoopingWheelSound skidding;
    private ResourceLocation skiddingEvent;
    private double skiddingPitchUnit;
    private long skiddingLastStart = Long.MIN_VALUE;
    /**
     * Kept even while fading, so nearest-observation lookups can return data that is no longer
     * current.
     */
    private WheelObservation lastObservation;

    public WheelSoundController(Object soundGroup) {
        this.soundGroup = soundGroup;
        WheelSoundManager.register(this);
    }

    public void update(WheelObservation observation) {
        lastObservation = observation;
        ResolvedTuning tuning = TuningManager.resolve(
                observation.surface(),
                observation.blockState(),
                observation.blockId(),
                observation.wheelId(),
                observation.radius()
        );
        double rollIntensity = SoundMath.intensity(
                observation.rollingSpeed(),
                RollingTonesClientConfig.ROLL_START_SPEED.get(),
                RollingTonesClientConfig.ROLL_FULL_SPEED.get()
        );
        double skidIntensity = SoundMath.intensity(
                observation.lateralSpeed(),
                RollingTonesClientConfig.SKID_START_SPEED.get(),
                RollingTonesClientConfig.SKID_FULL_SPEED.get()
        );

        // Example: global 1.0, rolling 0.8, tuning 0.5 and intensity 0.5 give 0.2, which is above
        // the start threshold.
        float rollingVolume = (float) (RollingTonesClientConfig.GLOBAL_VOLUME.get()
                * RollingTonesClientConfig.ROLLING_VOLUME.get()
                * tuning.rollingVolume()
                * rollIntensity);
        float skiddingVolume = (float) (RollingTonesClientConfig.GLOBAL_VOLUME.get()
                * RollingTonesClientConfig.SKIDDING_VOLUME.get()
                * tuning.skiddingVolume()
                * skidIntensity);
        float rollingPitch = (float) (SoundMath.pitch(rollIntensity, RollingTonesClientConfig.ROLL_MIN_PITCH.get(),
                RollingTonesClientConfig.ROLL_MAX_PITCH.get())
                * tuning.rollingPitch());
        float skiddingPitch = (float) (SoundMath.pitch(skidIntensity, RollingTonesClientConfig.SKID_MIN_PITCH.get(),
                RollingTonesClientConfig.SKID_MAX_PITCH.get())
                * tuning.skiddingPitch());

        updateRolling(
                observation.surface().rollingSound(),
                rollingVolume,
                rollingPitch,
                observation.worldPosition(),
                observation.gameTime()
        );
        updateSkidding(
                observation.surface().skiddingSound(),
                skiddingVolume,
                skiddingPitch,
                observation.worldPosition(),
                observation.gameTime()
        );
    }

    /**
     * References are kept, so a later update can ramp the same loops back up.
     */
    public void silence() {
        if (rolling != null) {
            rolling.fadeOut();
        }
        if (skidding != null) {
            skidding.fadeOut();
        }
    }

    /**
     * Clearing every field, including the last start tick, lets the next update start fresh loops
     * without waiting.
     */
    public void stopImmediately() {
        if (rolling != null) {
            rolling.stopImmediately();
        }
        rolling = null;
        rollingEvent = null;
        rollingPitchUnit = 0.0;
        rollingLastStart = Long.MIN_VALUE;

        if (skidding != null) {
            skidding.stopImmediately();
        }
        skidding = null;
        skiddingEvent = null;
        skiddingPitchUnit = 0.0;
        skiddingLastStart = Long.MIN_VALUE;
    }

    void invalidateSoundEngine() {
        stopImmediately();
    }

    @Nullable WheelObservation lastObservation() {
        return lastObservation;
    }

    private void updateRolling(
            @Nullable ResourceLocation event,
            float volume,
            float pitch,
            Vec3 position,
            long gameTime
    ) {
        // If the sound manager no longer reports the loop active, it is dropped but rollingEvent
        // is kept. A restart with the same event therefore waits for the retry delay: started at
        // 100, dropped at 105, restarted no earlier than 120.
        if (rolling != null && !isActive(rolling)) {
            rolling.stopImmediately();
            rolling = null;
            rollingPitchUnit = 0.0;
        }

        // Wheels beyond the configured listener range are stopped outright instead of played.
        if (!isWithinAudibleRange(position)) {
            stopRollingImmediately();
            return;
        }

        // The loop fades and is forgotten once fully stopped. Only then are the event and start
        // tick cleared, so a later rise starts immediately.
        if (event == null || volume <= START_THRESHOLD) {
            if (rolling != null) {
                rolling.fadeOut();
                if (rolling.isStopped()) {
                    rolling = null;
                }
            }
            if (rolling == null) {
                rollingEvent = null;
                rollingPitchUnit = 0.0;
                rollingLastStart = Long.MIN_VALUE;
            }
            return;
        }

        boolean eventChanged = !event.equals(rollingEvent);
        // The old loop is faded and released from this field. A changed event bypasses the retry
        // delay and starts at once.
        if (rolling != null && eventChanged) {
            rolling.fadeOut();
            rolling = null;
            rollingPitchUnit = 0.0;
        }

        if (rolling == null && (eventChanged || canRetry(rollingLastStart, gameTime))) {
            // The attempt is recorded before starting, so a failed start also counts toward the
            // retry delay.
            rollingLastStart = gameTime;
            rollingEvent = event;
            SoundVariantManager.Lease lease = SoundVariantManager.acquire(soundGroup, event);
            rollingPitchUnit = lease.pitchUnit();
            rolling = start(lease, position, variedRollingPitch(pitch, rollingPitchUnit), gameTime);
            if (rolling == null) {
                rollingPitchUnit = 0.0;
            }
        }
        if (rolling != null) {
            // Targets are refreshed every update, including the tick a loop starts.
            rolling.updateTarget(volume, variedRollingPitch(pitch, rollingPitchUnit), position, gameTime);
        }
    }

    private void updateSkidding(
            @Nullable ResourceLocation event,
            float volume,
            float pitch,
            Vec3 position,
            long gameTime
    ) {
        // Follows the same steps as updateRolling, applied to the skidding loop.
        if (skidding != null && !isActive(skidding)) {
            skidding.stopImmediately();
            skidding = null;
            skiddingPitchUnit = 0.0;
        }

        if (!isWithinAudibleRange(position)) {
            stopSkiddingImmediately();
            return;
        }

        if (event == null || volume <= START_THRESHOLD) {
            if (skidding != null) {
                skidding.fadeOut();
                if (skidding.isStopped()) {
                    skidding = null;
                }
            }
            if (skidding == null) {
                skiddingEvent = null;
                skiddingPitchUnit = 0.0;
                skiddingLastStart = Long.MIN_VALUE;
            }
            return;
        }

        boolean eventChanged = !event.equals(skiddingEvent);
        if (skidding != null && eventChanged) {
            skidding.fadeOut();
            skidding = null;
            skiddingPitchUnit = 0.0;
        }

        if (skidding == null && (eventChanged || canRetry(skiddingLastStart, gameTime))) {
            skiddingLastStart = gameTime;
            skiddingEvent = event;
            SoundVariantManager.Lease lease = SoundVariantManager.acquire(soundGroup, event);
            skiddingPitchUnit = lease.pitchUnit();
            skidding = start(lease, position, variedSkiddingPitch(pitch, skiddingPitchUnit), gameTime);
            if (skidding == null) {
                skiddingPitchUnit = 0.0;
            }
        }
        if (skidding != null) {
            skidding.updateTarget(volume, variedSkiddingPitch(pitch, skiddingPitchUnit), position, gameTime);
        }
    }

    /**
     * Clears the event and start tick too, so the wheel starts at once when it comes back into
     * range.
     */
    private void stopRollingImmediately() {
        if (rolling != null) {
            rolling.stopImmediately();
            rolling = null;
        }
        rollingEvent = null;
        rollingPitchUnit = 0.0;
        rollingLastStart = Long.MIN_VALUE;
    }

    private void stopSkiddingImmediately() {
        if (skidding != null) {
            skidding.stopImmediately();
            skidding = null;
        }
        skiddingEvent = null;
        skiddingPitchUnit = 0.0;
        skiddingLastStart = Long.MIN_VALUE;
    }

    private static boolean isActive(LoopingWheelSound sound) {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        return !sound.isStopped() && soundManager.isActive(sound);
    }

    /**
     * With no camera entity, nothing counts as audible and every loop is stopped. Squared
     * distances are compared; for example, a maximum of 32 allows up to 1024.
     */
    public static boolean isWithinAudibleRange(Vec3 position) {
        Entity camera = Minecraft.getInstance().getCameraEntity();
        if (camera == null) {
            return false;
        }

        double maxDistance = RollingTonesClientConfig.MAX_DISTANCE.get();
        return camera.getEyePosition().distanceToSqr(position) <= maxDistance * maxDistance;
    }

    /**
     * Long.MIN_VALUE means no attempt yet, and an earlier game time means the clock went back.
     * Otherwise a last start at 100 blocks retries until tick 120.
     */
    private static boolean canRetry(long lastStart, long gameTime) {
        return lastStart == Long.MIN_VALUE
                || gameTime < lastStart
                || gameTime - lastStart >= FAILED_START_RETRY_TICKS;
    }

    private static float variedRollingPitch(float pitch, double unit) {
        return (float) SoundMath.variedPitch(pitch, unit, RollingTonesClientConfig.ROLL_PITCH_VARIATION.get());
    }

    private static float variedSkiddingPitch(float pitch, double unit) {
        return (float) SoundMath.variedPitch(pitch, unit, RollingTonesClientConfig.SKID_PITCH_VARIATION.get());
    }

    /**
     * The sound is played and then checked at once. If the manager does not report it active, it
     * is stopped and null tells the caller the start failed.
     */
    private static LoopingWheelSound start(
            SoundVariantManager.Lease lease,
            Vec3 position,
            float pitch,
            long gameTime
    ) {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        LoopingWheelSound sound = new LoopingWheelSound(
                lease.event(),
                position,
                pitch,
                gameTime,
                lease::release
        );
        soundManager.play(sound);
        if (soundManager.isActive(sound)) {
            return sound;
        }
        sound.stopImmediately();
        return null;
    }
}
