/*
 * Turns each wheel observation into two independent loops: rolling, driven by rolling speed, and
 * skidding, driven by lateral speed. Every instance registers itself with WheelSoundManager when
 * constructed. update resolves surface and tire tuning, maps speeds to intensities, then to
 * volumes and pitches, and passes each result to its own channel. The two channels share one
 * lifecycle. Dead instances are dropped and out-of-range wheels stop at once. Quiet ones fade out,
 * a changed sound event fades the old loop and starts a new one, and failed starts are retried
 * only every 20 ticks.
 */
package dev.dalsaza.rollingtones.sound;

import dev.dalsaza.rollingtones.config.ResolvedTuning;
import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;
import dev.dalsaza.rollingtones.config.TuningManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class WheelSoundController {
	/**
	 * Volumes at or below this never start a sound and fade one that is playing.
	 */
	private static final float START_THRESHOLD = 0.002F;
	/**
	 * Once play was attempted and the engine rejected it, the same event is tried again only after
	 * this many ticks.
	 */
	private static final long FAILED_START_RETRY_TICKS = 20L;

	private LoopingWheelSound rolling;
	private ResourceLocation rollingEvent;
	/**
	 * Long.MIN_VALUE marks that no start has been attempted, which canRetry treats as free to try.
	 */
	private long rollingLastStart = Long.MIN_VALUE;
	private LoopingWheelSound skidding;
	private ResourceLocation skiddingEvent;
	private long skiddingLastStart = Long.MIN_VALUE;
	private WheelObservation lastObservation;

	public WheelSoundController() {
		WheelSoundManager.register(this);
	}

	public void update(final WheelObservation observation) {
		this.lastObservation = observation;
		final ResolvedTuning tuning = TuningManager.resolve(
			observation.surface(),
			observation.blockState(),
			observation.blockId(),
			observation.wheelId(),
			observation.radius()
		);

		final double rollIntensity = SoundMath.intensity(
			observation.rollingSpeed(),
			RollingTonesClientConfig.ROLL_START_SPEED.get(),
			RollingTonesClientConfig.ROLL_FULL_SPEED.get()
		);
		final double skidIntensity = SoundMath.intensity(
			observation.lateralSpeed(),
			RollingTonesClientConfig.SKID_START_SPEED.get(),
			RollingTonesClientConfig.SKID_FULL_SPEED.get()
		);

		// Volume is the product of global, channel, tuning and intensity factors; 1 × 0.8 × 1 ×
		// 0.5 gives 0.4.
		final float rollingVolume = (float) (RollingTonesClientConfig.GLOBAL_VOLUME.get()
			* RollingTonesClientConfig.ROLLING_VOLUME.get()
			* tuning.rollingVolume()
			* rollIntensity);
		final float skiddingVolume = (float) (RollingTonesClientConfig.GLOBAL_VOLUME.get()
			* RollingTonesClientConfig.SKIDDING_VOLUME.get()
			* tuning.skiddingVolume()
			* skidIntensity);

		// The tuning multiplier applies after the speed curve, and LoopingWheelSound later clamps
		// the result to 0.5–2.0.
		final float rollingPitch = (float) (SoundMath.pitch(
			rollIntensity,
			RollingTonesClientConfig.ROLL_MIN_PITCH.get(),
			RollingTonesClientConfig.ROLL_MAX_PITCH.get()
		) * tuning.rollingPitch());
		final float skiddingPitch = (float) (SoundMath.pitch(
			skidIntensity,
			RollingTonesClientConfig.SKID_MIN_PITCH.get(),
			RollingTonesClientConfig.SKID_MAX_PITCH.get()
		) * tuning.skiddingPitch());

		this.updateRolling(
			observation.surface().rollingSound(),
			rollingVolume,
			rollingPitch,
			observation.worldPosition(),
			observation.gameTime()
		);
		this.updateSkidding(
			observation.surface().skiddingSound(),
			skiddingVolume,
			skiddingPitch,
			observation.worldPosition(),
			observation.gameTime()
		);
	}

	/**
	 * Fading keeps the references, so an update with audible volume on the same event can revive
	 * the still-playing instance through updateTarget.
	 */
	public void silence() {
		if (this.rolling != null) {
			this.rolling.fadeOut();
		}
		if (this.skidding != null) {
			this.skidding.fadeOut();
		}
	}

	/**
	 * Clears events and start times as well, so the next update starts both loops fresh without
	 * waiting for a retry.
	 */
	public void stopImmediately() {
		if (this.rolling != null) {
			this.rolling.stopImmediately();
		}
		this.rolling = null;
		this.rollingEvent = null;
		this.rollingLastStart = Long.MIN_VALUE;

		if (this.skidding != null) {
			this.skidding.stopImmediately();
		}
		this.skidding = null;
		this.skiddingEvent = null;
		this.skiddingLastStart = Long.MIN_VALUE;
	}

	void invalidateSoundEngine() {
		this.stopImmediately();
	}

	WheelObservation lastObservation() {
		return this.lastObservation;
	}

	private void updateRolling(@Nullable final ResourceLocation event, final float volume, final float pitch,
							   final Vec3 position, final long gameTime) {
		// An instance the engine no longer reports as active is forgotten so that a new one can be
		// started.
		if (this.rolling != null && !isActive(this.rolling)) {
			this.rolling = null;
		}
		// Leaving audible range stops the loop hard instead of fading it.
		if (!isWithinAudibleRange(position)) {
			this.stopRollingImmediately();
			return;
		}
		if (event == null || volume <= START_THRESHOLD) {
			if (this.rolling != null) {
				this.rolling.fadeOut();
				// A fading sound keeps its event and start time until it has really stopped, so
				// the same event can resume it without restarting.
				if (this.rolling.isStopped()) {
					this.rolling = null;
				}
			}
			if (this.rolling == null) {
				this.rollingEvent = null;
				this.rollingLastStart = Long.MIN_VALUE;
			}
			return;
		}

		final boolean eventChanged = !event.equals(this.rollingEvent);
		// The old loop finishes its fade through its own tick once released, while a new instance
		// takes over.
		if (this.rolling != null && eventChanged) {
			this.rolling.fadeOut();
			this.rolling = null;
		}
		// A failed start leaves the event recorded and the instance null, so later ticks see no
		// event change and wait for canRetry.
		if (this.rolling == null && (eventChanged || canRetry(this.rollingLastStart, gameTime))) {
			this.rollingLastStart = gameTime;
			this.rollingEvent = event;
			this.rolling = start(event, position, pitch, gameTime);
		}
		if (this.rolling != null) {
			this.rolling.updateTarget(volume, pitch, position, gameTime);
		}
	}

	/**
	 * Mirrors updateRolling step for step, using the skidding fields.
	 */
	private void updateSkidding(@Nullable final ResourceLocation event, final float volume, final float pitch,
								final Vec3 position, final long gameTime) {
		if (this.skidding != null && !isActive(this.skidding)) {
			this.skidding = null;
		}
		if (!isWithinAudibleRange(position)) {
			this.stopSkiddingImmediately();
			return;
		}
		if (event == null || volume <= START_THRESHOLD) {
			if (this.skidding != null) {
				this.skidding.fadeOut();
				if (this.skidding.isStopped()) {
					this.skidding = null;
				}
			}
			if (this.skidding == null) {
				this.skiddingEvent = null;
				this.skiddingLastStart = Long.MIN_VALUE;
			}
			return;
		}

		final boolean eventChanged = !event.equals(this.skiddingEvent);
		if (this.skidding != null && eventChanged) {
			this.skidding.fadeOut();
			this.skidding = null;
		}
		if (this.skidding == null && (eventChanged || canRetry(this.skiddingLastStart, gameTime))) {
			this.skiddingLastStart = gameTime;
			this.skiddingEvent = event;
			this.skidding = start(event, position, pitch, gameTime);
		}
		if (this.skidding != null) {
			this.skidding.updateTarget(volume, pitch, position, gameTime);
		}
	}

	private void stopRollingImmediately() {
		if (this.rolling != null) {
			this.rolling.stopImmediately();
			this.rolling = null;
		}
		this.rollingEvent = null;
		this.rollingLastStart = Long.MIN_VALUE;
	}

	private void stopSkiddingImmediately() {
		if (this.skidding != null) {
			this.skidding.stopImmediately();
			this.skidding = null;
		}
		this.skiddingEvent = null;
		this.skiddingLastStart = Long.MIN_VALUE;
	}

	private static boolean isActive(final LoopingWheelSound sound) {
		final SoundManager soundManager = Minecraft.getInstance().getSoundManager();
		return !sound.isStopped() && soundManager.isActive(sound);
	}

	private static boolean isWithinAudibleRange(final Vec3 position) {
		final var camera = Minecraft.getInstance().getCameraEntity();
		if (camera == null) {
			return false;
		}
		final double maxDistance = RollingTonesClientConfig.MAX_DISTANCE.get();
		return camera.getEyePosition().distanceToSqr(position) <= maxDistance * maxDistance;
	}

	private static boolean canRetry(final long lastStart, final long gameTime) {
		// A game time earlier than the last start also allows a retry, so a clock that moved
		// backwards cannot block starts; after a start at tick 100 the next try is at 120.
		return lastStart == Long.MIN_VALUE || gameTime < lastStart || gameTime - lastStart >= FAILED_START_RETRY_TICKS;
	}

	@Nullable
	private static LoopingWheelSound start(final ResourceLocation event, final Vec3 position, final float pitch,
										   final long gameTime) {
		final SoundManager soundManager = Minecraft.getInstance().getSoundManager();
		final LoopingWheelSound sound = new LoopingWheelSound(event, position, pitch, gameTime);
		soundManager.play(sound);
		// The engine may refuse to play the sound, in which case null is returned and the caller
		// treats the start as failed.
		return soundManager.isActive(sound) ? sound : null;
	}
}
