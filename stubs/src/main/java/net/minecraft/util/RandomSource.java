// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    public static RandomSource createNewThreadLocalInstance() {
        return new RandomSource(new Random());
    }

    public long nextLong() {
        return random.nextLong();
    }
}
