/*
 * Pins the curves of SoundMath with worked values at their ends, in the middle and on degenerate
 * ranges.
 */
package dev.dalsaza.rollingtones.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SoundMathTest {
    @Test
    void intensityEasesFromStartToFullSpeed() {
        assertEquals(0.0, SoundMath.intensity(0.1, 0.1, 0.5));
        // (0.3 - 0.1) / (0.5 - 0.1) gives 0.5, which the easing raises to the power 1.15.
        assertEquals(Math.pow(0.5, 1.15), SoundMath.intensity(0.3, 0.1, 0.5), 1.0E-9);
        assertEquals(1.0, SoundMath.intensity(0.9, 0.1, 0.5));
        // A range whose full speed is not above its start is a switch at the start speed.
        assertEquals(1.0, SoundMath.intensity(0.11, 0.1, 0.1));
    }

    @Test
    void pitchRisesWithTheSquareRootOfIntensityAndVariesWithinBounds() {
        // 0.8 + (1.0 - 0.8) × √0.25 gives 0.9, and intensities outside 0 to 1 land on the bounds.
        assertEquals(0.9, SoundMath.pitch(0.25, 0.8, 1.0), 1.0E-9);
        assertEquals(1.0, SoundMath.pitch(3.0, 0.8, 1.0), 1.0E-9);
        assertEquals(0.8, SoundMath.pitch(-1.0, 0.8, 1.0), 1.0E-9);

        // A random value of 1.0 times a variation of 0.025 adds 0.025, while -3.0 acts as -1. A
        // negative variation gives none, and results stay within 0.5 to 2.0.
        assertEquals(1.025, SoundMath.variedPitch(1.0, 1.0, 0.025), 1.0E-9);
        assertEquals(0.975, SoundMath.variedPitch(1.0, -3.0, 0.025), 1.0E-9);
        assertEquals(1.0, SoundMath.variedPitch(1.0, 1.0, -0.5), 1.0E-9);
        assertEquals(2.0, SoundMath.variedPitch(1.9, 1.0, 0.5), 1.0E-9);
        assertEquals(0.5, SoundMath.variedPitch(0.6, -1.0, 0.5), 1.0E-9);
    }

    @Test
    void distanceGainFallsSmoothlyToSilenceAtTheMaximum() {
        // 10.5 / 42 gives 0.25, and 1 - smoothstep(0.25) = 1 - 0.15625 = 0.84375. A maximum
        // distance of 0 gives silence.
        assertEquals(0.84375, SoundMath.distanceGain(10.5, 42.0), 1.0E-9);
        assertEquals(0.0, SoundMath.distanceGain(42.0, 42.0));
        assertEquals(0.0, SoundMath.distanceGain(1.0, 0.0));
    }

    @Test
    void smoothstepBlendsAndStepsOnADegenerateRange() {
        // t = (0.15 - 0.1) / 0.2 = 0.25, so 3t² - 2t³ = 0.1875 - 0.03125 = 0.15625.
        assertEquals(0.15625, SoundMath.smoothstep(0.15, 0.1, 0.3), 1.0E-9);
        assertEquals(0.0, SoundMath.smoothstep(0.29, 0.3, 0.3));
        assertEquals(1.0, SoundMath.smoothstep(0.3, 0.3, 0.3));
    }
}
