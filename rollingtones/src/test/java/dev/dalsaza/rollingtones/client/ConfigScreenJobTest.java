package dev.dalsaza.rollingtones.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsaza.rollingtones.StandInClientRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreenJobTest {
    /**
     * Event ids carry a suffix after this grass rolling loop prefix, hence the startsWith checks.
     */
    private static final String WHEEL_LOOP = "rollingtones:internal.wheel.roll.grass";

    @TempDir
    Path gameDir;

    @Test
    void screenStagesChecksAndSavesTheClientConfig() throws Exception {
        StandInClientRun checks = StandInClientRun.run(gameDir,
                "/rollingtones config", "tick", "screen",
                "modconfig rollingtones",
                "slider rolling.startSpeed 0.5", "screen",
                "slider rolling.startSpeed 0.0125", "screen",
                "slider tracks.lowToMediumEnd 0.7", "screen", "slider tracks.lowToMediumEnd 0.3",
                "slider skidding.maxPitch 0.7", "screen", "slider skidding.maxPitch 1.08",
                "slider volume.global 2.0", "escape", "screen", "click Cancel", "screen");
        // There is one entry per "screen" step, in order; the checks below use indexes 0 to 6.
        List<List<String>> screens = checks.all("screen");
        List<String> opened = screens.getFirst();
        assertEquals("screen: Rolling Tones Settings", opened.getFirst());
        // Each slider line shows the label, the current value, the range and the default, then the
        // tooltip after " | ".
        assertEquals(22, opened.stream().filter(line -> line.startsWith("  [slider] ")).count(), opened.toString());
        assertTrue(opened.contains("  [slider] Global volume: 0.55 (0.00–4.00, default 0.55) | Master multiplier"
                + " for every Rolling Tones sound. / Range 0.00 to 4.00, default 0.55"), opened.toString());
        assertTrue(opened.contains("  [button] Done"), opened.toString());
        // A startSpeed of 0.5 breaks the rolling speed rule: Done turns inactive and the message
        // is drawn as translated text, not as a key.
        assertFalse(String.join("\n", screens.get(1)).contains("rollingtones."), "untranslated key");
        assertTrue(screens.get(1).contains("  [button, inactive] Done"), screens.get(1).toString());
        assertTrue(screens.get(1).contains("  drawn: Rolling: start speed must be below full speed."));
        // Setting startSpeed to 0.0125 clears that rule, so Done is active again and nothing is
        // drawn.
        assertTrue(screens.get(2).contains("  [button] Done"), screens.get(2).toString());
        assertFalse(String.join("\n", screens.get(2)).contains("drawn:"), screens.get(2).toString());
        // A lowToMediumEnd of 0.7 breaks the track ordering; it is set back to 0.3 before the next
        // check.
        assertTrue(screens.get(3).contains("  drawn: Tracks: start speed ≤ low-to-medium start"
                + " < low-to-medium end ≤ full speed is required."), screens.get(3).toString());
        assertTrue(screens.get(4).contains("  drawn: Skidding: minimum pitch must not exceed maximum pitch."));
        // Escape on the screen from the mod list goes back to the one /rollingtones config opened.
        assertTrue(String.join("\n", screens.get(5)).contains("Global volume: 0.55 ("), screens.get(5).toString());
        // Cancel closes the screen that the command opened, which leaves no screen.
        assertEquals(List.of("no screen"), screens.get(6));
        Path file = gameDir.resolve("config/rollingtones-client.toml");
        String defaults = Files.readString(file);
        // The file holds the values that the sliders were set back to, and the broken 0.5 never
        // reached it because nothing was saved.
        assertTrue(defaults.contains("global = 0.55") && defaults.contains("maxPitch = 1.08")
                && defaults.contains("lowToMediumEnd = 0.3") && !defaults.contains("startSpeed = 0.5"), defaults);

        StandInClientRun save = StandInClientRun.run(gameDir,
                "vehicle car 0 65 0", "block 1 63 0 minecraft:grass_block", "wheel car 0 0 0 east 1.0 0.2",
                "camera 3 64 0", "tick 60", "sounds",
                "modconfig rollingtones", "slider volume.global 1.1", "slider volume.maxDistance 64", "click Done",
                "tick 60", "sounds", "camera 51 64 0", "tick 60", "sounds");
        // The three "sounds" steps are the one before the save, the one after it, and the one with
        // the camera about 50 blocks away.
        List<StandInClientRun.Sound> before = StandInClientRun.sounds(save.all("sounds").get(0));
        List<StandInClientRun.Sound> after = StandInClientRun.sounds(save.all("sounds").get(1));
        List<StandInClientRun.Sound> far = StandInClientRun.sounds(save.all("sounds").get(2));
        assertTrue(before.getFirst().event().startsWith(WHEEL_LOOP), before.toString());
        // Twice the global volume doubles the loop; 64 blocks instead of 42 barely changes the gain
        // up close, but keeps the wheel audible from 50 blocks away.
        assertEquals(2.0, after.getFirst().volume() / before.getFirst().volume(), 0.02);
        assertTrue(far.getFirst().volume() > 0.05, far.toString());
        String saved = Files.readString(file);
        assertTrue(saved.contains("global = 1.1") && saved.contains("maxDistance = 64.0"), saved);

        StandInClientRun reset = StandInClientRun.run(gameDir, "modconfig rollingtones", "screen",
                "click Reset to Defaults", "click Done");
        // The screen step runs before the reset, so it shows the values the second run saved.
        // Reset to Defaults followed by Done must then rewrite the file to the first run's exact
        // text.
        String shown = String.join("\n", reset.last("screen"));
        assertTrue(shown.contains("Global volume: 1.10 (") && shown.contains("Max distance: 64 ("), shown);
        assertEquals(defaults, Files.readString(file));
    }
}
