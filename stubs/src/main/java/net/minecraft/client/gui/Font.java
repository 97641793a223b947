// Stand-in for Minecraft's Font: the font that screens draw with; nothing is drawn here.
package net.minecraft.client.gui;

public class Font {
}
