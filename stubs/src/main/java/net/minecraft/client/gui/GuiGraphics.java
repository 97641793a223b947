// Stand-in for Minecraft's GuiGraphics: records the text drawn instead of rendering it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
    }

    public List<String> drawnText() {
        return List.copyOf(drawnText);
    }
}
