package dev.dalsaza.rollingtones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void startWritesDefaultsOnceAndKeepsEditedFiles() throws Exception {
        StandInClientRun first = StandInClientRun.run(gameDir);
        String log = String.join("\n", first.startup);
        // The run gets no console lines, so every line it prints lands in startup.
        assertTrue(log.contains("Loaded Rolling Tones tuning generation 1 from "), log);
        assertTrue(log.contains("Verified the Offroad wheel contact integration"), log);
        assertTrue(log.contains("Verified optional Create: Tracks / Tracks+ sound integration"), log);

        Path clientConfig = gameDir.resolve("config/rollingtones-client.toml");
        Path tuning = gameDir.resolve("config/rollingtones/tuning.json");
        assertTrue(Files.readString(clientConfig).contains("maxDistance = 42.0"));
        try (var bundled = RollingTones.class.getResourceAsStream("/assets/rollingtones/default_tuning.json")) {
            assertEquals(new String(bundled.readAllBytes()), Files.readString(tuning));
        }

        // Both edits depend on the default texts containing these exact substrings, such as the
        // empty wheels object.
        Files.writeString(clientConfig, Files.readString(clientConfig).replace("global = 0.55", "global = 0.7"));
        Files.writeString(tuning, Files.readString(tuning).replace("\"wheels\": {}",
                "\"wheels\": {\"offroad:tire\": {\"rollingVolume\": 1.5}}"));
        String editedConfig = Files.readString(clientConfig);
        String editedTuning = Files.readString(tuning);
        // The result of the second start is not used; only the files it leaves behind are
        // compared.
        StandInClientRun.run(gameDir);
        assertEquals(editedConfig, Files.readString(clientConfig));
        assertEquals(editedTuning, Files.readString(tuning));
    }
}
