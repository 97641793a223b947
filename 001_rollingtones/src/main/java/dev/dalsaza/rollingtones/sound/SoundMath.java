/*
 * Pure curves shared by the sound code.
 */
package dev.dalsaza.rollingtones.sound;

public final class SoundMath {
	private SoundMath() {
	}

	/**
	 * Returns 0 at or below startSpeed and 1 when fullSpeed does not exceed startSpeed. Otherwise
	 * it applies smoothstep and then a 1.15 power; halfway between the two speeds gives about
	 * 0.45.
	 */
	public static double intensity(final double speed, final double startSpeed, final double fullSpeed) {
		if (speed <= startSpeed) {
			return 0.0;
		}
		if (fullSpeed <= startSpeed) {
			return 1.0;
		}
		final double linear = clamp((speed - startSpeed) / (fullSpeed - startSpeed), 0.0, 1.0);
		final double smooth = linear * linear * (3.0 - 2.0 * linear);
		return Math.pow(smooth, 1.15);
	}

	public static double pitch(final double intensity, final double minimumPitch, final double maximumPitch) {
		return minimumPitch + (maximumPitch - minimumPitch) * Math.sqrt(clamp(intensity, 0.0, 1.0));
	}

	/**
	 * Gain is 1 at zero distance and 0 at or beyond the maximum, following smoothstep of 1 minus
	 * distance over maximum; half the distance gives 0.5.
	 */
	public static double distanceGain(final double distance, final double maximumDistance) {
		if (maximumDistance <= 0.0 || distance >= maximumDistance) {
			return 0.0;
		}
		final double normalized = clamp(distance / maximumDistance, 0.0, 1.0);
		final double inverse = 1.0 - normalized;
		return inverse * inverse * (3.0 - 2.0 * inverse);
	}

	public static double clamp(final double value, final double minimum, final double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
}
