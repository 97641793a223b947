// Stand-in for Minecraft's Options: the game's own settings, saved when an options screen closes.
package net.minecraft.client;

public class Options {
    private int saves;

    public void save() {
        saves++;
    }

    public int saveCount() {
        return saves;
    }
}
