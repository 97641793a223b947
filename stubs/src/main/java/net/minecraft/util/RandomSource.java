// Stand-in for Minecraft's RandomSource: the type that sound instances are built with.
package net.minecraft.util;

public final class RandomSource {
    private RandomSource() {
    }

    public static RandomSource createNewThreadLocalInstance() {
        return new RandomSource();
    }
}
