// Stand-in for Minecraft's SoundInstance: what the sound manager plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Supplies a sound's id, volume, pitch and position for playback.
 */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.createNewThreadLocalInstance();
    }

    ResourceLocation getLocation();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
