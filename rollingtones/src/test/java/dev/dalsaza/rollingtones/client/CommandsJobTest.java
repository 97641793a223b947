package dev.dalsaza.rollingtones.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsaza.rollingtones.StandInClientRun;
import dev.dalsaza.rollingtones.StandInClientRun.Sound;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsJobTest {
    /** Three stationary vehicles, each with a driven wheel: over grass, stone and sand. */
    private static final String[] WHEELS = {
        "vehicle g 0 65 0", "block 1 63 0 minecraft:grass_block", "wheel g 0 0 0 east 1.0 0.2",
        "vehicle s 0 65 4", "block 1 63 4 minecraft:stone", "wheel s 0 0 0 east 1.0 0.2",
        "vehicle d 0 65 8", "block 1 63 8 minecraft:sand", "wheel d 0 0 0 east 1.0 0.2",
        "camera 1 64 4", "tick 40", "sounds"};

    @TempDir
    Path gameDir;

    @Test
    void commandsReportAndReloadChangesWhatWheelsPlay() throws Exception {
        // No pitch variation, so that pitches compare exactly between runs.
        Files.createDirectories(gameDir.resolve("config/rollingtones"));
        Files.writeString(gameDir.resolve("config/rollingtones-client.toml"), "[rolling]\npitchVariation = 0.0\n");

        // The status and diagnose before the scene become steps 0 and 1. Moving the camera over
        // the grass vehicle makes the second diagnose report that wheel, and the diagnose after
        // logout is the last one.
        StandInClientRun plain = StandInClientRun.run(gameDir, withWheels(List.of(
                "/rollingtones status", "/rollingtones diagnose"),
                "/rollingtones status", "camera 1 64 0", "/rollingtones diagnose", "logout", "/rollingtones diagnose"));
        assertEquals(List.of("Rolling Tones: 0 wheel controllers, 0 track vehicles, tuning generation 1"),
                plain.steps.get(0).output());
        assertEquals(List.of("(failure) Rolling Tones: no wheel has been observed yet."), plain.steps.get(1).output());
        assertEquals(List.of("Rolling Tones: 3 wheel controllers, 0 track vehicles, tuning generation 1"),
                plain.last("/rollingtones status"));
        assertEquals(List.of("Rolling Tones: wheel=offroad:tire, block=minecraft:grass_block, surface=grass, "
                + "roll=0.2000 blocks/tick, lateral=0.0000 blocks/tick, radius=1.000"),
                plain.all("/rollingtones diagnose").get(1));
        assertEquals(List.of("(failure) Rolling Tones: no client world is loaded."),
                plain.last("/rollingtones diagnose"));
        // Only two of the three wheels are listed, grass first, and its event id carries a suffix
        // after the grass prefix; sand's volume and pitch are kept as the baseline for the tuned
        // run.
        List<Sound> before = StandInClientRun.sounds(plain.last("sounds"));
        assertEquals(2, before.size(), before.toString());
        assertTrue(before.get(0).event().startsWith("rollingtones:internal.wheel.roll.grass."), before.toString());
        Sound sand = before.get(1);
        assertEquals("rollingtones:wheel.roll.sand", sand.event());

        Path tuning = gameDir.resolve("config/rollingtones/tuning.json");
        Files.writeString(tuning, """
                {"format": 1,
                 "surfaces": {"grass": {"rolling": {"volume": 0}}},
                 "blocks": {"minecraft:stone": {"surface": "gravel"}},
                 "tags": {"minecraft:sand": {"rolling": {"volume": 0.5, "pitch": 0.8}}},
                 "wheels": {"offroad:tire": {"rollingPitch": 1.5}}}
                """);
        StandInClientRun tuned = StandInClientRun.run(gameDir,
                withWheels(List.of("/rollingtones reload", "/rollingtones status")));
        // Lines that start with "[" are dropped so that only the command's reply is compared.
        assertEquals(List.of("Rolling Tones: tuning reloaded from " + tuning.toAbsolutePath()),
                tuned.last("/rollingtones reload").stream().filter(line -> !line.startsWith("[")).toList());
        // The fresh run loads the file at start as generation 1, so the reload makes it 2.
        assertTrue(tuned.last("/rollingtones status").getFirst().endsWith("tuning generation 2"));
        List<Sound> after = StandInClientRun.sounds(tuned.last("sounds"));
        // Grass at volume 0 drops out of the list, and stone now plays as gravel through its exact
        // block entry.
        assertEquals(List.of("rollingtones:wheel.roll.gravel", "rollingtones:wheel.roll.sand"),
                after.stream().map(Sound::event).toList());
        // The sand tag's 0.5 scales the baseline volume. Its 0.8 pitch multiplies with the wheel's
        // 1.5 rollingPitch, so a baseline pitch of 1.0 becomes 1.2.
        assertEquals(sand.volume() * 0.5, after.get(1).volume(), 0.0005);
        assertEquals(sand.pitch() * 0.8 * 1.5, after.get(1).pitch(), 0.0005);

        Files.writeString(tuning, "{\"format\": 2}");
        // This run starts with the format-2 file already on disk and expects generation 0 after
        // the failed reload; the reply names the format that was refused.
        StandInClientRun rejected = StandInClientRun.run(gameDir, "/rollingtones reload", "/rollingtones status");
        assertTrue(rejected.last("/rollingtones reload").contains(
                "Rolling Tones: tuning reload failed, keeping the previous tuning: Unsupported tuning format 2"));
        assertTrue(rejected.last("/rollingtones status").getFirst().endsWith("tuning generation 0"));
    }

    /**
     * Builds a script from the given lines, then the WHEELS scene, then the trailing lines, so
     * that checks can run both before and after the wheels exist.
     */
    private static String[] withWheels(List<String> before, String... after) {
        List<String> lines = new ArrayList<>(before);
        lines.addAll(List.of(WHEELS));
        lines.addAll(List.of(after));
        return lines.toArray(String[]::new);
    }
}
