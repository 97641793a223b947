package dev.dalsaza.rollingtones.sound;

/** Client-side mapping from continuous wheel speed to loop gain and pitch. */
public final class SoundMath {
    private SoundMath() {
    }

    /** Eased intensity in {@code [0,1]}. */
    public static double intensity(double speed, double startSpeed, double fullSpeed) {
        // Checked before the range test, so with start equal to full, a speed exactly at start
        // still gives 0.
        if (speed <= startSpeed) {
            return 0.0D;
        }
        // A degenerate range means any speed above start gives full intensity.
        if (fullSpeed <= startSpeed) {
            return 1.0D;
        }
        double linear = clamp((speed - startSpeed) / (fullSpeed - startSpeed), 0.0D, 1.0D);
        // Smoothstep, then a power of 1.15. For example, linear 0.5 gives smooth 0.5 and a result
        // of about 0.45.
        double smooth = linear * linear * (3.0D - 2.0D * linear);
        return Math.pow(smooth, 1.15D);
    }

    /**
     * Monotonic pitch whose progression follows {@code sqrt(intensity)} between the
     * minimum and maximum pitch.
     */
    public static double pitch(double intensity, double minimumPitch, double maximumPitch) {
        // The square root makes pitch rise early: intensity 0.25 already reaches halfway between
        // minimum and maximum.
        return minimumPitch + (maximumPitch - minimumPitch) * Math.sqrt(clamp(intensity, 0.0D, 1.0D));
    }

    /**
     * Applies a bounded relative variation to a pitch.
     * The result never leaves {@code [0.5,2]}, regardless of oversized amount inputs.
     */
    public static double variedPitch(double pitch, double variationUnit, double amount) {
        double boundedUnit = clamp(variationUnit, -1.0D, 1.0D);
        // A negative amount is treated as no variation.
        double boundedAmount = Math.max(0.0D, amount);
        return clamp(pitch * (1.0D + boundedUnit * boundedAmount), 0.5D, 2.0D);
    }

    /** Distance attenuation with a smooth approach to silence at {@code maximumDistance}. */
    public static double distanceGain(double distance, double maximumDistance) {
        // Also guards the division below when the maximum distance is zero or negative.
        if (maximumDistance <= 0.0D || distance >= maximumDistance) {
            return 0.0D;
        }
        double normalized = clamp(distance / maximumDistance, 0.0D, 1.0D);
        double inverse = 1.0D - normalized;
        // Smoothstep on the remaining fraction. Half the maximum distance gives 0.5; a quarter
        // gives 0.84375.
        return inverse * inverse * (3.0D - 2.0D * inverse);
    }

    public static double smoothstep(double value, double start, double end) {
        if (end <= start) {
            // A degenerate range becomes a hard step at end.
            return value >= end ? 1.0D : 0.0D;
        }
        double linear = clamp((value - start) / (end - start), 0.0D, 1.0D);
        return linear * linear * (3.0D - 2.0D * linear);
    }

    public static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
