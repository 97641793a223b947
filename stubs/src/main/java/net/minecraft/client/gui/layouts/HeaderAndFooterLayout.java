// Stand-in for Minecraft's HeaderAndFooterLayout: contents and a footer.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class HeaderAndFooterLayout implements LayoutElement {
    private final List<LayoutElement> contents = new ArrayList<>();
    private final List<LayoutElement> footer = new ArrayList<>();

    /** Nothing is laid out here, so the header height is not kept. */
    public void setHeaderHeight(int headerHeight) {
    }

    public <T extends LayoutElement> T addToContents(T element) {
        contents.add(element);
        return element;
    }

    public <T extends LayoutElement> T addToFooter(T element) {
        footer.add(element);
        return element;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        contents.forEach(element -> element.visitWidgets(visitor));
        footer.forEach(element -> element.visitWidgets(visitor));
    }
}
