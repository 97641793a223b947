// Stand-in for Minecraft's Options: the game's own settings, saved when an options screen closes.
package net.minecraft.client;

public class Options {
    /** The stand-in game has no settings of its own, so there is nothing to write. */
    public void save() {
    }
}
