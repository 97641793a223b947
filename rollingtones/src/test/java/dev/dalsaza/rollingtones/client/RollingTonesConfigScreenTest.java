package dev.dalsaza.rollingtones.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.widget.ExtendedSlider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class RollingTonesConfigScreenTest {
    /**
     * These are message suffixes; the checks prefix them with a section name such as "Rolling".
     */
    private static final String SPEED = ": start speed must be below full speed.";
    private static final String TRANSITION =
            "Tracks: start speed ≤ low-to-medium start < low-to-medium end ≤ full speed is required.";
    private static final String PITCH = ": minimum pitch must not exceed maximum pitch.";

    private final Minecraft minecraft = Minecraft.getInstance();
    private final Screen parent = new Screen(Component.literal("parent")) {
    };
    @TempDir
    Path tempDir;
    private Path file;

    static {
        // Translations come from the lang files of the mods that ModList knows, as the loader
        // would have it in the stand-in client.
        ModList.get().addMod("rollingtones");
    }

    @BeforeEach
    void loadDefaults() {
        // Loading the spec from a fresh path gives every value its default and writes the file
        // that the second test reads as the defaults.
        file = tempDir.resolve("config/c.toml");
        RollingTonesClientConfig.SPEC.load(file);
        // With the parent as the current screen, open() hands it to the settings screen, and
        // closing can then be checked with assertSame.
        minecraft.setScreen(parent);
    }

    @Test
    void eachRuleBlocksDoneAndTheFirstBrokenOneIsShown() {
        open();
        assertNull(error());
        // Equal start and full speed is broken, and rolling comes before skidding.
        check("skidding.startSpeed", 0.3, "Skidding" + SPEED);
        // Skidding's speed rule is still broken here, yet rolling's pitch rule is shown because
        // rolling comes first.
        check("rolling.minPitch", 1.2, "Rolling" + PITCH);
        // Within a section the speed rule comes before the pitch rule.
        check("rolling.startSpeed", 0.35, "Rolling" + SPEED);
        // A start speed of 0.3475 satisfies the rolling speed rule, so the pitch rule broken by
        // minPitch 1.2 is shown again.
        check("rolling.startSpeed", 0.3475, "Rolling" + PITCH);
        // Equal pitches are allowed.
        check("rolling.minPitch", 1.12, "Skidding" + SPEED);
        // With skidding's start speed below its full speed, no rule is broken any more.
        check("skidding.startSpeed", 0.025, null);

        // Start speed may equal the crossfade start, and the crossfade end may equal full speed.
        check("tracks.startSpeed", 0.1, null);
        check("tracks.lowToMediumEnd", 0.65, null);
        // A crossfade start equal to its end breaks the strict middle comparison.
        check("tracks.lowToMediumStart", 0.65, TRANSITION);
        // 0.099 falls below the track start speed of 0.1.
        check("tracks.lowToMediumStart", 0.099, TRANSITION);
        check("tracks.lowToMediumStart", 0.1, null);
        // Full speed matched an end of 0.65, so an end of 0.651 exceeds it.
        check("tracks.lowToMediumEnd", 0.651, TRANSITION);
        // Both rules are broken here, and the speed rule is the one shown.
        check("tracks.startSpeed", 0.7, "Tracks" + SPEED);
        // Fixing the start speed uncovers the ordering break left by the 0.651 end; setting the
        // end to 0.3 then clears it.
        check("tracks.startSpeed", 0.0125, TRANSITION);
        check("tracks.lowToMediumEnd", 0.3, null);
    }

    @Test
    void editsStayStagedUntilDoneAndAFailedSaveRollsBack() throws Exception {
        String defaults = Files.readString(file);
        // Both ways of leaving without Done run the same checks, each on a freshly opened screen.
        for (Runnable close : List.<Runnable>of(() -> widget("Cancel").click(),
                () -> minecraft.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0))) {
            open();
            slider("volume.global").setValue(1.5);
            // setValue only stages the edit, so the config value stays at 0.55.
            assertEquals(0.55, RollingTonesClientConfig.GLOBAL_VOLUME.get());
            close.run();
            assertSame(parent, minecraft.screen);
            assertEquals(0.55, RollingTonesClientConfig.GLOBAL_VOLUME.get());
            assertEquals(defaults, Files.readString(file));
        }

        open();
        // Arrow keys move the focused slider a step and stay handled at its end.
        minecraft.screen.setFocused(slider("volume.global"));
        slider("volume.global").setValue(4.0);
        // At the top value of 4.0, right is still handled. Left then moves one step of 0.01 to
        // 3.99, the value that Done stores and writes.
        assertTrue(minecraft.screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0));
        assertTrue(minecraft.screen.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0));
        widget("Done").click();
        assertSame(parent, minecraft.screen);
        assertEquals(3.99, RollingTonesClientConfig.GLOBAL_VOLUME.get());
        assertTrue(Files.readString(file).contains("global = 3.99"));

        // The file's folder becomes a plain file, so the save throws after every value was set.
        open();
        slider("volume.global").setValue(2.0);
        slider("smoothing.fadeFactor").setValue(0.5);
        Files.delete(file);
        Files.delete(file.getParent());
        Files.writeString(file.getParent(), "");
        widget("Done").click();
        // The screen stays open with the error shown and Done off, and both config values keep
        // what they held before the click: 3.99 and a fade factor of 0.22.
        assertTrue(minecraft.screen instanceof RollingTonesConfigScreen);
        assertEquals("Could not save the Rolling Tones client config. See the log for details.", error());
        assertFalse(widget("Done").active);
        assertEquals(3.99, RollingTonesClientConfig.GLOBAL_VOLUME.get());
        assertEquals(0.22, RollingTonesClientConfig.FADE_FACTOR.get());
    }

    private void open() {
        minecraft.setScreen(new RollingTonesConfigScreen(minecraft.screen));
    }

    private void check(String path, double value, String expectedError) {
        slider(path).setValue(value);
        // This confirms the slider kept the exact value set, so each rule is judged at that value.
        assertEquals(value, slider(path).getValue(), 1e-9);
        assertEquals(expectedError, error(), path + " = " + value);
        assertEquals(expectedError == null, widget("Done").active, path + " = " + value);
    }

    private String error() {
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, 0, 0, 0.0F);
        // The first drawn line is taken as the error; a screen that draws no text counts as having
        // no error.
        return graphics.drawnText().isEmpty() ? null : graphics.drawnText().getFirst();
    }

    private ExtendedSlider slider(String path) {
        // Matches a slider whose prefix translation key ends in "." plus the given path, such as
        // ".volume.global"; the prefix is cast to MutableComponent to read that key.
        return (ExtendedSlider) minecraft.screen.widgets().stream()
                .filter(widget -> widget instanceof ExtendedSlider slider
                        && ((MutableComponent) slider.getPrefix()).translationKey().endsWith("." + path))
                .findFirst().orElseThrow();
    }

    private AbstractWidget widget(String text) {
        // Returns the first widget whose label text equals the given string; orElseThrow fails the
        // test when there is none.
        return minecraft.screen.widgets().stream()
                .filter(widget -> widget.getMessage().getString().equals(text)).findFirst().orElseThrow();
    }
}
