/*
 * Settings screen that builds one slider for each bounded double value in the client config spec,
 * edits staged copies, and writes them back only when Done is pressed. Construction records each
 * value twice, as original and staged, taking it from the config when loaded and otherwise from
 * its default. Each slider change writes into the staged map and reruns per-section ordering
 * checks. A failed check disables Done and draws an error line under the title. Saving sets every
 * value and saves the spec, restoring the originals if anything throws, while Cancel and Escape
 * return without writing anything.
 */
package dev.dalsaza.rollingtones.client;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import dev.dalsaza.rollingtones.RollingTones;
import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.widget.ExtendedSlider;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.lwjgl.glfw.GLFW;

public final class RollingTonesConfigScreen extends OptionsSubScreen {
    private static final int SLIDER_WIDTH = 310;
    private static final int FOOTER_BUTTON_WIDTH = 98;
    private static final int ERROR_COLOR = 0xFFFF5555;

    /**
     * Discovered from the spec each time a screen is built, in the spec's traversal order, which
     * also sets slider order and the order of validation.
     */
    private final List<SliderSetting> settings = discoverSettings();
    /**
     * Keyed by the DoubleValue object itself, compared by identity; the constructor fills one
     * entry per discovered setting, so lookups for known settings never return null.
     */
    private final Map<ModConfigSpec.DoubleValue, Double> originalValues = new IdentityHashMap<>();
    private final Map<ModConfigSpec.DoubleValue, Double> stagedValues = new IdentityHashMap<>();
    private final Map<ModConfigSpec.DoubleValue, StagedSlider> sliders = new IdentityHashMap<>();
    /**
     * Null means the staged values pass every check; otherwise holds the first error found, or the
     * save-failure message.
     */
    private Component validationError;
    /**
     * Stays null until the footer is built, which is why updateDoneButton checks for null.
     */
    private Button doneButton;

    public RollingTonesConfigScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, Component.translatable("rollingtones.config.title"));
        // The taller header leaves room for the validation message drawn at y 34.
        layout.setHeaderHeight(46);
        for (SliderSetting setting : settings) {
            // When the spec is not loaded, defaults are staged and validation reports not_loaded,
            // so Done cannot be used.
            double initialValue = RollingTonesClientConfig.SPEC.isLoaded()
                    ? setting.value().get()
                    : setting.defaultValue();
            originalValues.put(setting.value(), initialValue);
            stagedValues.put(setting.value(), initialValue);
        }
        // Done does not exist yet, so this only sets validationError; addFooter applies it to the
        // button later.
        refreshValidation();
    }

    @Override
    protected void addOptions() {
        // Can run again when the screen is re-initialised, so old slider references are dropped;
        // sliders start from the staged values, so edits are kept.
        sliders.clear();
        if (list == null) {
            return;
        }
        for (SliderSetting setting : settings) {
            StagedSlider slider = new StagedSlider(setting);
            // Tooltip shows the description plus min, max and default, each formatted at the
            // setting's precision.
            slider.setTooltip(Tooltip.create(Component.translatable(setting.descriptionKey())
                    .append("\n")
                    .append(Component.translatable("rollingtones.config.tooltip.limits",
                            setting.format(setting.minValue()),
                            setting.format(setting.maxValue()),
                            setting.format(setting.defaultValue())))));
            sliders.put(setting.value(), slider);
            // A null second widget puts the slider alone on its row.
            list.addSmall(slider, null);
        }
    }

    @Override
    protected void addFooter() {
        LinearLayout footer = layout.addToFooter(LinearLayout.horizontal().spacing(8));
        footer.addChild(Button.builder(Component.translatable("rollingtones.config.reset"),
                button -> resetToDefaults()).width(FOOTER_BUTTON_WIDTH).build());
        footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, button -> cancel())
                .width(FOOTER_BUTTON_WIDTH).build());
        doneButton = footer.addChild(Button.builder(CommonComponents.GUI_DONE, button -> saveAndClose())
                .width(FOOTER_BUTTON_WIDTH).build());
        // Runs again now that Done exists so its active state matches the current staged values.
        refreshValidation();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (validationError != null) {
            graphics.drawCenteredString(font, validationError, width / 2, 34, ERROR_COLOR);
        }
    }

    @Override
    public void onClose() {
        // Routing close through cancel makes Escape discard staged edits just like the Cancel
        // button.
        cancel();
    }

    @Override
    public void removed() {
        // OptionsSubScreen otherwise stores Options when removed. Rolling Tones has no Options.
    }

    /**
     * Only stages defaults; nothing reaches the config until Done succeeds.
     */
    private void resetToDefaults() {
        for (SliderSetting setting : settings) {
            stagedValues.put(setting.value(), setting.defaultValue());
            StagedSlider slider = sliders.get(setting.value());
            if (slider != null) {
                slider.setValue(setting.defaultValue());
            }
        }
        refreshValidation();
    }

    private void saveAndClose() {
        // Re-checked at save time so an invalid combination is never written.
        refreshValidation();
        if (validationError != null) {
            return;
        }
        try {
            for (SliderSetting setting : settings) {
                // Values are set one at a time, so a failure partway leaves some written; the
                // catch below rolls all of them back.
                setting.value().set(stagedValues.get(setting.value()));
            }
            RollingTonesClientConfig.SPEC.save();
            minecraft.setScreen(lastScreen);
        } catch (RuntimeException error) {
            // The screen stays open with save_failed shown, and Done is disabled until a slider
            // change reruns validation and clears the message.
            restoreOriginalValues(error);
            RollingTones.LOGGER.error("Could not save the Rolling Tones client config", error);
            validationError = Component.translatable("rollingtones.config.error.save_failed");
            updateDoneButton();
        }
    }

    /**
     * A rollback failure is attached to the save error as suppressed, so the single log call below
     * reports both.
     */
    private void restoreOriginalValues(RuntimeException saveError) {
        try {
            for (SliderSetting setting : settings) {
                setting.value().set(originalValues.get(setting.value()));
            }
        } catch (RuntimeException restoreError) {
            saveError.addSuppressed(restoreError);
        }
    }

    private void cancel() {
        minecraft.setScreen(lastScreen);
    }

    private void refreshValidation() {
        validationError = validateStagedValues();
        updateDoneButton();
    }

    private void updateDoneButton() {
        if (doneButton != null) {
            doneButton.active = validationError == null;
        }
    }

    /**
     * Checks each section in discovery order and returns the first failure, or null when every
     * rule holds. A setting's section is its path without the last part.
     */
    private Component validateStagedValues() {
        if (!RollingTonesClientConfig.SPEC.isLoaded()) {
            return Component.translatable("rollingtones.config.error.not_loaded");
        }

        Map<String, SliderSetting> settingsByPath = new LinkedHashMap<>();
        Set<String> sections = new LinkedHashSet<>();
        for (SliderSetting setting : settings) {
            settingsByPath.put(setting.path(), setting);
            // Top-level values have an empty section and are never checked.
            if (!setting.section().isEmpty()) {
                sections.add(setting.section());
            }
        }

        for (String section : sections) {
            SliderSetting startSpeed = settingsByPath.get(section + ".startSpeed");
            SliderSetting fullSpeed = settingsByPath.get(section + ".fullSpeed");
            // Start speed must be strictly below full speed; for example, 0.05 and 0.05 fail.
            if (startSpeed != null && fullSpeed != null
                    && staged(startSpeed) >= staged(fullSpeed)) {
                return sectionError("rollingtones.config.error.speed_order", section);
            }

            SliderSetting transitionStart = settingsByPath.get(section + ".lowToMediumStart");
            SliderSetting transitionEnd = settingsByPath.get(section + ".lowToMediumEnd");
            // Requires start <= lowToMediumStart < lowToMediumEnd <= full. For example 0.02, 0.02,
            // 0.1, 0.1 passes, but making both transition values 0.05 fails.
            if (startSpeed != null && fullSpeed != null && transitionStart != null && transitionEnd != null) {
                double start = staged(startSpeed);
                double lowMediumStart = staged(transitionStart);
                double lowMediumEnd = staged(transitionEnd);
                double full = staged(fullSpeed);
                if (start > lowMediumStart || lowMediumStart >= lowMediumEnd || lowMediumEnd > full) {
                    return sectionError(
                            "rollingtones.config.error.track_transition_order", section);
                }
            }

            SliderSetting minPitch = settingsByPath.get(section + ".minPitch");
            SliderSetting maxPitch = settingsByPath.get(section + ".maxPitch");
            // Equal minimum and maximum pitch are allowed; only a minimum above the maximum fails.
            if (minPitch != null && maxPitch != null && staged(minPitch) > staged(maxPitch)) {
                return sectionError("rollingtones.config.error.pitch_order", section);
            }
        }

        return null;
    }

    /**
     * Auto-unboxing is safe because every discovered setting was staged in the constructor.
     */
    private double staged(SliderSetting setting) {
        return stagedValues.get(setting.value());
    }

    /**
     * The section's own translated name fills the error message.
     */
    private static Component sectionError(String key, String section) {
        return Component.translatable(key,
                Component.translatable("rollingtones.config.section." + section));
    }

    /**
     * Walks the spec depth-first and collects every DoubleValue. Values without a range are logged
     * and skipped because a slider needs both ends. Step size and decimal places come from the
     * last path part.
     */
    private static List<SliderSetting> discoverSettings() {
        List<ModConfigSpec.DoubleValue> values = new ArrayList<>();
        collectDoubleValues(RollingTonesClientConfig.SPEC.getValues(), values);
        List<SliderSetting> result = new ArrayList<>(values.size());
        for (ModConfigSpec.DoubleValue value : values) {
            ModConfigSpec.Range<Double> range = value.getSpec().getRange();
            if (range == null) {
                RollingTones.LOGGER.warn("Skipping unbounded client config value {} in the config screen",
                        String.join(".", value.getPath()));
                continue;
            }
            List<String> pathParts = value.getPath();
            String path = String.join(".", pathParts);
            // For example, a path of wheel and startSpeed gives path "wheel.startSpeed" and
            // section "wheel"; a single-part path gives "".
            String section = pathParts.size() > 1
                    ? String.join(".", pathParts.subList(0, pathParts.size() - 1))
                    : "";
            SliderScale scale = scaleFor(pathParts.getLast());
            result.add(new SliderSetting(
                    value,
                    path,
                    section,
                    range.getMin(),
                    range.getMax(),
                    value.getDefault(),
                    scale.stepSize(),
                    scale.precision()
            ));
        }
        // Returned unmodifiable so the shared settings order cannot change after discovery.
        return List.copyOf(result);
    }

    private static void collectDoubleValues(UnmodifiableConfig config,
                                            List<ModConfigSpec.DoubleValue> values) {
        // Nested configs are followed recursively; entries that are neither a DoubleValue nor a
        // nested config are ignored.
        for (Object entry : config.valueMap().values()) {
            if (entry instanceof ModConfigSpec.DoubleValue value) {
                values.add(value);
            } else if (entry instanceof UnmodifiableConfig nestedConfig) {
                collectDoubleValues(nestedConfig, values);
            }
        }
    }

    /**
     * Matches the lowercased last path part. Any name ending in startspeed, such as
     * trackStartSpeed, gets step 0.0025 shown with 4 digits; names not listed get step 0.01 with 2
     * digits.
     */
    private static SliderScale scaleFor(String name) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        if (lowerName.equals("maxdistance")) {
            return new SliderScale(1.0, 0);
        }
        if (lowerName.endsWith("startspeed")) {
            return new SliderScale(0.0025, 4);
        }
        if (lowerName.equals("fullspeed")
                || lowerName.equals("lowtomediumstart")
                || lowerName.equals("lowtomediumend")) {
            return new SliderScale(0.001, 3);
        }
        if (lowerName.equals("pitchvariation")) {
            return new SliderScale(0.001, 3);
        }
        return new SliderScale(0.01, 2);
    }

    /**
     * Inner class, so it reads and writes the enclosing screen's staged map and triggers its
     * validation.
     */
    private final class StagedSlider extends ExtendedSlider {
        private final SliderSetting setting;

        private StagedSlider(SliderSetting setting) {
            super(0, 0, SLIDER_WIDTH, 20,
                    Component.translatable(setting.labelKey()).append(": "),
                    Component.translatable("rollingtones.config.slider_suffix",
                            setting.format(setting.minValue()),
                            setting.format(setting.maxValue()),
                            setting.format(setting.defaultValue())),
                    setting.minValue(),
                    setting.maxValue(),
                    stagedValues.get(setting.value()),
                    setting.stepSize(),
                    setting.precision(),
                    true);
            this.setting = setting;
            // Stores the value the slider actually holds, which can differ from the starting value
            // after the slider's own clamping or step snapping.
            stagedValues.put(setting.value(), getValue());
        }

        @Override
        protected void applyValue() {
            // Called as the slider value changes, so validation and the Done state follow every
            // drag or key step.
            stagedValues.put(setting.value(), getValue());
            refreshValidation();
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Left and right are reported as handled even when the slider declines them, so arrow
            // keys do not fall through to screen navigation.
            boolean sliderKey = keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT;
            return super.keyPressed(keyCode, scanCode, modifiers) || sliderKey;
        }
    }

    /**
     * Bounds, default and scale are captured once at discovery; the DoubleValue links the slider
     * back to the config entry.
     */
    private record SliderSetting(
            ModConfigSpec.DoubleValue value,
            String path,
            String section,
            double minValue,
            double maxValue,
            double defaultValue,
            double stepSize,
            int precision
    ) {
        /**
         * Translation keys follow the dotted config path, with descriptions under a ".description"
         * suffix.
         */
        private String labelKey() {
            return "rollingtones.config.option." + path;
        }

        private String descriptionKey() {
            return labelKey() + ".description";
        }

        /**
         * Builds a fixed-decimal pattern; for example, precision 2 formats 0.5 as "0.50".
         */
        private String format(double number) {
            return String.format(Locale.ROOT, "%." + precision + "f", number);
        }
    }

    /**
     * Step size for slider movement, and the number of decimal places used in labels and tooltips.
     */
    private record SliderScale(double stepSize, int precision) {
    }
}
