/*
 * Runs a looping, world-positioned sound whose volume and pitch ease toward targets that the
 * controller refreshes every tick. The instance starts almost silent and is raised by
 * updateTarget. Each engine tick it follows the target scaled by distance to the camera. After an
 * explicit fadeOut, or a few ticks without updates, the target drops to zero, and the sound stops
 * itself once its volume falls to STOP_EPSILON.
 */
package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class LoopingWheelSound extends AbstractTickableSoundInstance {
	/**
	 * After more than four game ticks without updateTarget the sound fades on its own, so a wheel
	 * that stops reporting never leaves a loop behind.
	 */
	private static final long UPDATE_TIMEOUT_TICKS = 4L;
	private static final float STOP_EPSILON = 0.001F;

	private float targetVolume;
	private float targetPitch;
	private Vec3 targetPosition;
	private long lastUpdate;
	private boolean fadingOut;

	public LoopingWheelSound(final ResourceLocation event, final Vec3 position, final float initialPitch,
							 final long gameTime) {
		super(SoundEvent.createVariableRangeEvent(event), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
		this.looping = true;
		this.delay = 0;
		// Engine attenuation is disabled because tick applies its own distance gain.
		this.attenuation = Attenuation.NONE;
		this.relative = false;
		// Starting at a tiny volume, together with canStartSilent returning true, lets the engine
		// accept the sound before any target arrives.
		this.volume = STOP_EPSILON;
		this.pitch = initialPitch;
		this.targetPitch = initialPitch;
		this.targetPosition = position;
		this.lastUpdate = gameTime;
		this.setPosition(position);
	}

	public void updateTarget(final float volume, final float pitch, final Vec3 position, final long gameTime) {
		this.targetVolume = Math.max(0.0F, volume);
		// Pitch targets are held between 0.5 and 2.0 however tuning multiplies them.
		this.targetPitch = (float) SoundMath.clamp(pitch, 0.5, 2.0);
		this.targetPosition = position;
		this.lastUpdate = gameTime;
		this.fadingOut = false;
	}

	public void fadeOut() {
		this.targetVolume = 0.0F;
		this.fadingOut = true;
	}

	public void stopImmediately() {
		this.volume = 0.0F;
		this.stop();
	}

	@Override
	public boolean canStartSilent() {
		return true;
	}

	@Override
	public void tick() {
		final var minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			this.stopImmediately();
			return;
		}

		final long gameTime = minecraft.level.getGameTime();
		// A timeout triggers the same fade as fadeOut.
		if (gameTime - this.lastUpdate > UPDATE_TIMEOUT_TICKS) {
			this.fadingOut = true;
			this.targetVolume = 0.0F;
		}

		this.setPosition(this.targetPosition);
		final var camera = minecraft.getCameraEntity();
		// Without a camera entity the gain is zero, so the sound fades toward silence.
		final double distanceGain = camera == null
			? 0.0
			: SoundMath.distanceGain(
				camera.getEyePosition().distanceTo(this.targetPosition),
				RollingTonesClientConfig.MAX_DISTANCE.get()
			);

		final float desiredVolume = (float) (this.targetVolume * distanceGain);
		final float chase = RollingTonesClientConfig.FADE_FACTOR.get().floatValue();
		// Volume closes a fixed fraction of the gap each tick; with chase 0.2 and desired 1 it
		// goes 0, 0.2, 0.36.
		this.volume += (desiredVolume - this.volume) * chase;
		// Pitch follows 1.5 times faster than volume, capped at a full jump; chase 0.2 gives 0.3.
		this.pitch += (this.targetPitch - this.pitch) * Math.min(1.0F, chase * 1.5F);

		// All three conditions are needed: a sound that is silent only because it is far away
		// keeps running while updates continue.
		if (this.fadingOut && this.targetVolume <= 0.0F && this.volume <= STOP_EPSILON) {
			this.stopImmediately();
		}
	}

	private void setPosition(final Vec3 position) {
		this.x = position.x;
		this.y = position.y;
		this.z = position.z;
	}
}
