// Stand-in for Minecraft's MutableComponent: a text part with parts appended to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String key;
    private final String literal;
    private final Object[] arguments;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String key, String literal, Object[] arguments) {
        this.key = key;
        this.literal = literal;
        this.arguments = arguments;
    }

    /** The translation key, or null for literal text. */
    public String translationKey() {
        return key;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(key == null ? literal : format());
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** Fills each %s of the translation with the next argument, a component shown as its text. */
    private String format() {
        String pattern = Language.translate(key);
        StringBuilder text = new StringBuilder();
        int next = 0;
        int start = 0;
        for (int at = pattern.indexOf("%s"); at >= 0; at = pattern.indexOf("%s", start)) {
            text.append(pattern, start, at);
            Object argument = next < arguments.length ? arguments[next++] : "";
            text.append(argument instanceof Component component ? component.getString() : String.valueOf(argument));
            start = at + 2;
        }
        return text.append(pattern.substring(start)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
