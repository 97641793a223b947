/*
 * Plays one looping sample at a world position whose volume and pitch glide each tick towards
 * targets set by updateTarget. tick scales the target volume by camera distance, moves the current
 * values part of the way, and stops the loop itself once a fade-out reaches near silence. Each
 * instance stays in a static identity set from construction until stopImmediately, so
 * sweepInactive and stopAllTracked can reach loops nobody holds; onStop runs at most once, from
 * stopImmediately.
 */
package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A wheel-attached, volume- and pitch-tweening loop.
 * A loop that receives no target update for more than {@code UPDATE_TIMEOUT_TICKS} fades out and stops.
 * Membership is instance-based: multiple interactions on the same entity can own separate loops.
 */
public final class LoopingWheelSound extends AbstractTickableSoundInstance {
    /** Ticks before a sound without an update request starts fading out. */
    private static final long UPDATE_TIMEOUT_TICKS = 4L;
    /**
     * Volume at or below which a fading loop counts as silent; also the starting volume, so a new
     * loop rises from near silence.
     */
    private static final float STOP_EPSILON = 0.001F;
    /**
     * Identity-based, so each instance is tracked on its own even if instances compare equal;
     * touched only through the synchronized helpers below.
     */
    private static final Set<LoopingWheelSound> TRACKED =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private float targetVolume;
    private float targetPitch;
    private Vec3 targetPosition;
    private long lastUpdate;
    private boolean fadingOut;
    private final Runnable onStop;
    private boolean stopNotified;

    public LoopingWheelSound(ResourceLocation event,
                             Vec3 position,
                             float initialPitch,
                             long gameTime,
                             Runnable onStop) {
        super(SoundEvent.createVariableRangeEvent(event), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.delay = 0;
        // Built-in attenuation is off; tick applies its own distance gain towards MAX_DISTANCE
        // instead.
        this.attenuation = Attenuation.NONE;
        this.relative = false;
        this.volume = STOP_EPSILON;
        this.pitch = (float) SoundMath.clamp(initialPitch, 0.5D, 2.0D);
        this.targetPitch = this.pitch;
        this.targetPosition = position;
        this.lastUpdate = gameTime;
        this.onStop = onStop;
        setPosition(position);
        track(this);
    }

    /** Sets the values the loop moves towards on each tick. */
    public void updateTarget(float volume, float pitch, Vec3 position, long gameTime) {
        this.targetVolume = Math.max(0.0F, volume);
        this.targetPitch = (float) SoundMath.clamp(pitch, 0.5D, 2.0D);
        this.targetPosition = position;
        this.lastUpdate = gameTime;
        this.fadingOut = false;
    }

    public void fadeOut() {
        this.targetVolume = 0.0F;
        this.fadingOut = true;
    }

    /**
     * May run more than once, from tick, a sweep or the owner; notifyStopped keeps onStop to a
     * single call.
     */
    public void stopImmediately() {
        this.volume = 0.0F;
        stop();
        untrack(this);
        notifyStopped();
    }

    /** Stops tracked loops that are stopped or no longer active in the sound manager. */
    public static void sweepInactive() {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        // Iterates a copy because stopImmediately removes entries from TRACKED during the loop.
        for (LoopingWheelSound sound : snapshot()) {
            if (sound.isStopped() || !soundManager.isActive(sound)) {
                sound.stopImmediately();
            }
        }
    }

    /** Stops every currently tracked loop. */
    public static void stopAllTracked() {
        for (LoopingWheelSound sound : snapshot()) {
            sound.stopImmediately();
        }
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level there is no game time or camera, so the loop ends at once.
        if (minecraft.level == null) {
            stopImmediately();
            return;
        }

        long gameTime = minecraft.level.getGameTime();
        // More than four ticks without updateTarget starts a fade-out; with lastUpdate 100 the
        // fade begins at game time 105.
        if (gameTime - lastUpdate > UPDATE_TIMEOUT_TICKS) {
            fadingOut = true;
            targetVolume = 0.0F;
        }

        setPosition(targetPosition);
        Entity camera = minecraft.getCameraEntity();
        // With no camera the gain stays 0, so the volume decays toward silence.
        double distanceGain = 0.0D;
        if (camera != null) {
            distanceGain = SoundMath.distanceGain(
                    camera.getEyePosition().distanceTo(targetPosition),
                    RollingTonesClientConfig.MAX_DISTANCE.get()
            );
        }
        float desiredVolume = (float) (targetVolume * distanceGain);
        float chase = RollingTonesClientConfig.FADE_FACTOR.get().floatValue();
        // Exponential chase: with FADE_FACTOR 0.2 and volume 0 heading to 1, the volume goes 0.2,
        // 0.36, 0.488; pitch moves 1.5 times as fast, capped at a full step.
        this.volume += (desiredVolume - this.volume) * chase;
        this.pitch += (targetPitch - this.pitch) * Math.min(1.0F, chase * 1.5F);

        // Needs a fade-out or timeout, so a loop merely updated to zero volume keeps playing
        // silently while updates continue.
        if (fadingOut && targetVolume <= 0.0F && this.volume <= STOP_EPSILON) {
            stopImmediately();
        }
    }

    private void setPosition(Vec3 position) {
        x = position.x;
        y = position.y;
        z = position.z;
    }

    private void notifyStopped() {
        if (stopNotified) {
            return;
        }
        stopNotified = true;
        onStop.run();
    }

    private static synchronized void track(LoopingWheelSound sound) {
        TRACKED.add(sound);
    }

    private static synchronized void untrack(LoopingWheelSound sound) {
        TRACKED.remove(sound);
    }

    private static synchronized ArrayList<LoopingWheelSound> snapshot() {
        return new ArrayList<>(TRACKED);
    }
}
