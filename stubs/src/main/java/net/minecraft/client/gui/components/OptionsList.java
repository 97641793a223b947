// Stand-in for Minecraft's OptionsList: rows of one or two widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.CommonComponents;

public class OptionsList extends AbstractWidget {
    private final List<AbstractWidget> widgets = new ArrayList<>();

    public OptionsList() {
        super(CommonComponents.GUI_DONE);
    }

    /** A row of two widgets; a null second widget leaves the first alone on its row. */
    public void addSmall(AbstractWidget first, AbstractWidget second) {
        widgets.add(first);
        if (second != null) {
            widgets.add(second);
        }
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        widgets.forEach(visitor);
    }
}
