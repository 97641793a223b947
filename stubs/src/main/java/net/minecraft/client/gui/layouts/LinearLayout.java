// Stand-in for Minecraft's LinearLayout: a row or column of elements.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements LayoutElement {
    private final List<LayoutElement> children = new ArrayList<>();

    public static LinearLayout horizontal() {
        return new LinearLayout();
    }

    /** Nothing is laid out here, so the spacing is not kept. */
    public LinearLayout spacing(int spacing) {
        return this;
    }

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(child -> child.visitWidgets(visitor));
    }
}
