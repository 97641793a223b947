// Stand-in for Minecraft's Screen: a title, widgets, keyboard focus and Escape; nothing is rendered.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by Minecraft.setScreen: drops the old widgets and builds them again. */
    public final void init(Minecraft minecraft, int width) {
        // No height is passed or kept, unlike Minecraft's Screen.init, which also takes the window
        // height.
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        widgets.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    public void setFocused(AbstractWidget widget) {
        this.focused = widget;
    }

    /**
     * Draws nothing, unlike Minecraft's Screen, which renders its widgets here.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }
}
