/*
 * Runs a scripted client session through StandInClientRun and checks the track sounds and status
 * lines it prints. The script drives a tank over sand, gravel and snow, adds parts, speeds the
 * tank up and reloads the sound engine, then floats a boat that water covers, and finally logs
 * out. Each "sounds" and "/rollingtones status" command yields one output, which the test reads
 * back by index in script order.
 */
package dev.dalsaza.rollingtones.sound;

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

class TrackSoundJobTest {
    @TempDir
    Path gameDir;

    @Test
    void trackPartsPlayAmbienceAndOneTerrainLayerPerKeyUntilSubmerged() throws Exception {
        // A global volume of 4 would lift the ambience over its cap if the cap did not bound it.
        Files.createDirectories(gameDir.resolve("config"));
        // The config file is in place before the run starts.
        Files.writeString(gameDir.resolve("config/rollingtones-client.toml"), "[volume]\nglobal = 4.0\n");
        List<String> lines = new ArrayList<>(List.of("vehicle tank 0 65 0", "velocity tank 0 0 2"));
        for (int z = 0; z <= 5; z++) {
            // Sand and gravel touch the suspension wheels; snow lies one block lower, beyond the
            // base cast but within the Tracks+ reach of the drive wheel.
            lines.addAll(List.of("block 1 64 " + z + " minecraft:sand", "block 3 64 " + z + " minecraft:gravel",
                    "block 5 63 " + z + " minecraft:snow_block"));
        }
        // Parts facing east have their wheel centre one block east: parts at x = 0 roll over the
        // sand in column 1, and the parts at x = 2 and x = 4 roll over the gravel in column 3 and
        // the snow in column 5.
        lines.addAll(List.of("track tank 0 0 0 east tracks:suspension_track",
                "track tank 0 0 1 east tracks:suspension_track", "track tank 0 0 2 east tracks:suspension_track",
                "camera 2 66 2", "tick 10", "sounds", "/rollingtones status",
                "track tank 0 0 3 east tracks:small_suspension_track", "track tank 2 0 0 east tracks:suspension_track",
                "track tank 4 0 0 east tracks:track_drive_wheel", "tick 5", "sounds", "/rollingtones status",
                "velocity tank 0 0 16", "tick 10", "sounds", "reload-sounds", "tick 1", "sounds",
                "vehicle boat 20 65 0", "track boat 0 0 0 east tracks:suspension_track", "velocity boat 0 0 2",
                "tick 10", "sounds"));
        for (int z = 0; z <= 6; z++) {
            lines.add("block 21 65 " + z + " minecraft:water");
        }
        lines.addAll(List.of("tick 3", "sounds", "tick 36", "/rollingtones status", "tick 1", "/rollingtones status",
                "logout", "/rollingtones status"));
        StandInClientRun run = StandInClientRun.run(gameDir, lines.toArray(String[]::new));
        List<List<String>> sounds = run.all("sounds");
        List<String> status = run.all("/rollingtones status").stream().map(List::getFirst).toList();

        // In the first snapshot, three like parts at a slow speed give only the low ambience and a
        // single sand layer.
        List<Sound> slow = StandInClientRun.sounds(sounds.get(0));
        assertTrue(volume(slow, "track.ambience.low") > 0.0, sounds.get(0).toString());
        assertEquals(0, count(slow, "track.ambience.medium"));
        assertEquals(1, count(slow, "wheel.roll.sand"));
        assertEquals("Rolling Tones: 1 wheel controllers, 1 track vehicles, tuning generation 1", status.get(0));

        List<Sound> layers = StandInClientRun.sounds(sounds.get(1));
        // The small suspension track's other radius splits the sand into two layers, and the
        // status count of 4 matches the four terrain layers.
        assertEquals(2, count(layers, "wheel.roll.sand"), sounds.get(1).toString());
        assertEquals(1, count(layers, "wheel.roll.gravel"));
        assertEquals(1, count(layers, "wheel.roll.snow"));
        assertTrue(status.get(1).contains("4 wheel controllers, 1 track vehicles"), status.get(1));

        List<Sound> fast = StandInClientRun.sounds(sounds.get(2));
        double low = volume(fast, "track.ambience.low");
        double medium = volume(fast, "track.ambience.medium");
        assertTrue(medium > low, sounds.get(2).toString());
        // Speed 16 tips the crossfade toward medium, and the sum stays within the 0.18 cap despite
        // the global volume of 4.
        assertTrue(low + medium > 0.1 && low + medium <= 0.18, sounds.get(2).toString());
        // A sound engine reload drops what played; the next tick starts the ambience again.
        List<Sound> reloaded = StandInClientRun.sounds(sounds.get(3));
        assertTrue(volume(reloaded, "track.ambience.medium") > 0.0, sounds.get(3).toString());

        // Snapshots 4 and 5 show the boat before the water is placed and three ticks after it; the
        // boat filter keeps only lines at its wheel column x = 21.50, apart from the tank's
        // sounds.
        double afloat = volume(boat(sounds.get(4)), "track.ambience.low");
        double sinking = volume(boat(sounds.get(5)), "track.ambience.low");
        assertTrue(afloat > sinking && sinking > 0.0, sounds.subList(4, 6).toString());
        // Statuses 2 and 3 come 36 and 37 ticks after that; by the later one, the submerged boat
        // no longer counts as a track vehicle.
        assertTrue(status.get(2).contains(" 2 track vehicles"), status.get(2));
        assertTrue(status.get(3).contains(" 1 track vehicles"), status.get(3));
        // Leaving the world forgets every controller and vehicle at once.
        assertEquals("Rolling Tones: 0 wheel controllers, 0 track vehicles, tuning generation 1", status.get(4));
    }

    private static List<Sound> boat(List<String> output) {
        return StandInClientRun.sounds(output.stream().filter(line -> line.contains("at (21.50,")).toList());
    }

    private static long count(List<Sound> sounds, String event) {
        return sounds.stream().filter(sound -> sound.event().equals("rollingtones:" + event)).count();
    }

    /**
     * Sums the volume over every instance of the event, so an event that is absent gives 0.
     */
    private static double volume(List<Sound> sounds, String event) {
        return sounds.stream().filter(sound -> sound.event().equals("rollingtones:" + event))
                .mapToDouble(Sound::volume).sum();
    }
}
