/*
 * Drives two looping track ambience sounds, low and medium, from a longitudinal speed each time
 * update runs. The speed becomes an eased intensity for volume and pitch, plus a separate
 * smoothstep crossfade that splits the volume between the layers, so both can sound during the
 * transition. Each Layer owns at most one LoopingWheelSound, starts it when its share rises above
 * a threshold, feeds it new targets while audible, and fades or drops it otherwise.
 */
package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Owns the low/medium wheel-over-track crossfade.
 *
 * <p>The two layers are independent, so the outgoing layer can fade out while the incoming layer
 * fades in.</p>
 */
final class TrackAmbienceController {
    private static final float START_THRESHOLD = 0.002F;
    private static final long FAILED_START_RETRY_TICKS = 20L;
    private static final ResourceLocation LOW_EVENT =
            ResourceLocation.fromNamespaceAndPath("rollingtones", "track.ambience.low");
    private static final ResourceLocation MEDIUM_EVENT =
            ResourceLocation.fromNamespaceAndPath("rollingtones", "track.ambience.medium");

    private final Layer low = new Layer(LOW_EVENT);
    private final Layer medium = new Layer(MEDIUM_EVENT);

    void update(Vec3 position, double longitudinalSpeed, long gameTime) {
        // Out of audible range both layers are cut at once instead of fading.
        if (!WheelSoundController.isWithinAudibleRange(position)) {
            stopImmediately();
            return;
        }

        double intensity = SoundMath.intensity(
                longitudinalSpeed,
                RollingTonesClientConfig.TRACK_START_SPEED.get(),
                RollingTonesClientConfig.TRACK_FULL_SPEED.get()
        );
        double crossfade = SoundMath.smoothstep(
                longitudinalSpeed,
                RollingTonesClientConfig.TRACK_LOW_MEDIUM_START.get(),
                RollingTonesClientConfig.TRACK_LOW_MEDIUM_END.get()
        );
        double configuredCap = RollingTonesClientConfig.TRACK_AMBIENCE_VOLUME_CAP.get();
        // For example, cap 0.5 with global volume 2 gives min(0.5, 1.0) = 0.5, while global volume
        // 0.5 gives 0.25; the result then scales with intensity.
        double globallyScaledCap = RollingTonesClientConfig.GLOBAL_VOLUME.get() * configuredCap;
        // The configured cap is the upper bound of the global volume scaling.
        float totalVolume = (float) (Math.min(configuredCap, globallyScaledCap) * intensity);
        float pitch = (float) SoundMath.pitch(
                intensity,
                RollingTonesClientConfig.TRACK_MIN_PITCH.get(),
                RollingTonesClientConfig.TRACK_MAX_PITCH.get()
        );

        // With crossfade 0.25 the low layer gets 75% of the total volume and the medium layer 25%.
        low.update(totalVolume * (float) (1.0D - crossfade), pitch, position, gameTime);
        medium.update(totalVolume * (float) crossfade, pitch, position, gameTime);
    }

    void silence() {
        low.silence();
        medium.silence();
    }

    void stopImmediately() {
        low.stopImmediately();
        medium.stopImmediately();
    }

    /**
     * Stops both layers and clears their cooldowns, so the next audible update starts fresh loops.
     */
    void invalidateSoundEngine() {
        stopImmediately();
    }

    private static final class Layer {
        private final ResourceLocation event;
        private LoopingWheelSound sound;
        /**
         * Game time of the last start attempt, or Long.MIN_VALUE when the next start need not
         * wait.
         */
        private long lastStart = Long.MIN_VALUE;

        private Layer(ResourceLocation event) {
            this.event = event;
        }

        private void update(float volume, float pitch, Vec3 position, long gameTime) {
            if (sound != null && !isActive(sound)) {
                // A sound may stop itself on timeout; drop the stale handle so the layer can restart.
                sound.stopImmediately();
                sound = null;
            }

            if (volume <= START_THRESHOLD) {
                silence();
                if (sound == null) {
                    // Going quiet resets the start cooldown, so the next rise starts immediately.
                    lastStart = Long.MIN_VALUE;
                }
                return;
            }

            // The attempt time is recorded whether or not the start succeeds, so a failed start
            // waits out the cooldown before the next try.
            if (sound == null && canRetry(lastStart, gameTime)) {
                lastStart = gameTime;
                sound = start(event, position, pitch, gameTime);
            }
            if (sound != null) {
                sound.updateTarget(volume, pitch, position, gameTime);
            }
        }

        private void silence() {
            if (sound != null) {
                sound.fadeOut();
                // The handle is kept while the fade runs so a later update can revive the loop,
                // and dropped once the loop has stopped itself.
                if (sound.isStopped()) {
                    sound = null;
                }
            }
        }

        private void stopImmediately() {
            if (sound != null) {
                sound.stopImmediately();
                sound = null;
            }
            lastStart = Long.MIN_VALUE;
        }

        private static boolean isActive(LoopingWheelSound candidate) {
            SoundManager soundManager = Minecraft.getInstance().getSoundManager();
            return !candidate.isStopped() && soundManager.isActive(candidate);
        }

        /**
         * Retries after a short cooldown. This prevents starting a sound every tick
         * while still recovering from failed starts.
         */
        private static boolean canRetry(long lastAttempt, long gameTime) {
            // The sentinel is checked first because gameTime minus Long.MIN_VALUE would overflow;
            // a game time earlier than the last attempt also allows a retry. Otherwise, with
            // lastAttempt 100, the next try comes at 120.
            return lastAttempt == Long.MIN_VALUE
                    || gameTime < lastAttempt
                    || gameTime - lastAttempt >= FAILED_START_RETRY_TICKS;
        }

        private static LoopingWheelSound start(ResourceLocation event, Vec3 position, float pitch, long gameTime) {
            SoundManager soundManager = Minecraft.getInstance().getSoundManager();
            LoopingWheelSound candidate = new LoopingWheelSound(event, position, pitch, gameTime, () -> {
            });
            // play may leave the sound inactive; then stopImmediately takes it out of
            // LoopingWheelSound's tracked set, and null tells the layer to retry after the
            // cooldown.
            soundManager.play(candidate);
            if (soundManager.isActive(candidate)) {
                return candidate;
            }
            candidate.stopImmediately();
            return null;
        }
    }
}
