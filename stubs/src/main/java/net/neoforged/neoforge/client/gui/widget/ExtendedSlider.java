// Stand-in for NeoForge's ExtendedSlider: a value between two bounds in steps, shown as
// prefix + value + suffix, moved by the arrow keys.
package net.neoforged.neoforge.client.gui.widget;

import java.util.Locale;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ExtendedSlider extends AbstractWidget {
    protected final Component prefix;
    protected final Component suffix;
    protected final double minValue;
    protected final double maxValue;
    protected final double stepSize;
    protected final int precision;
    protected final boolean drawString;
    private double value;

    public ExtendedSlider(int x, int y, int width, int height, Component prefix, Component suffix,
                          double minValue, double maxValue, double currentValue, double stepSize,
                          int precision, boolean drawString) {
        super(Component.literal(""));
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.precision = precision;
        this.drawString = drawString;
        this.value = snap(currentValue);
        updateMessage();
    }

    public double getValue() {
        return value;
    }

    public Component getPrefix() {
        return prefix;
    }

    /** Snaps to the nearest step within the bounds; a change is applied and shown. */
    public void setValue(double newValue) {
        double snapped = snap(newValue);
        if (snapped != value) {
            value = snapped;
            applyValue();
            updateMessage();
        }
    }

    public String getValueString() {
        return String.format(Locale.ROOT, "%." + precision + "f", value);
    }

    protected void applyValue() {
    }

    protected void updateMessage() {
        setMessage(drawString
                ? Component.literal("").append(prefix).append(getValueString()).append(suffix)
                : Component.literal(""));
    }

    /** Left and right move one step; returns whether the value moved. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_LEFT && keyCode != GLFW.GLFW_KEY_RIGHT) {
            return false;
        }
        double before = value;
        setValue(value + (keyCode == GLFW.GLFW_KEY_LEFT ? -stepSize : stepSize));
        return value != before;
    }

    private double snap(double candidate) {
        double clamped = Math.max(minValue, Math.min(maxValue, candidate));
        if (stepSize > 0.0) {
            clamped = minValue + Math.round((clamped - minValue) / stepSize) * stepSize;
            clamped = Math.max(minValue, Math.min(maxValue, clamped));
        }
        // Drops the binary noise that stepping leaves, e.g. 0.30000000000000004.
        return Math.round(clamped * 1.0E9) / 1.0E9;
    }
}
