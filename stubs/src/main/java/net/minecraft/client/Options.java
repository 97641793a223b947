// Stand-in for Minecraft's Options: the game's own settings, which an options screen is given.
package net.minecraft.client;

public class Options {
}
