// Stand-in for Minecraft's OptionsSubScreen: an options list between a header and a footer, and the
// screen it was opened over.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    public HeaderAndFooterLayout layout = new HeaderAndFooterLayout();
    protected OptionsList list;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        layout = new HeaderAndFooterLayout();
        list = layout.addToContents(new OptionsList());
        addOptions();
        addFooter();
        layout.visitWidgets(this::addRenderableWidget);
    }

    protected abstract void addOptions();

    /**
     * Adds nothing, unlike Minecraft's OptionsSubScreen, whose default footer holds a Done button.
     */
    protected void addFooter() {
    }
}
