package dev.dalsaza.rollingtones.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsaza.rollingtones.StandInClientRun;
import dev.dalsaza.rollingtones.StandInClientRun.Sound;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WheelSoundJobTest {
    @TempDir
    Path gameDir;

    @Test
    void wheelsOnAMovingVehicleRollSkidFadeAndStop() throws Exception {
        List<String> lines = new ArrayList<>(List.of("vehicle car 0 65 0", "velocity car 0 0 4"));
        for (int z = -2; z < 40; z++) {
            for (int x = -2; x < 14; x++) {
                lines.add("block " + x + " 63 " + z + " minecraft:grass_block");
            }
        }
        lines.addAll(List.of("wheel car 0 0 0 east 1.0", "wheel car 2 0 0 east 1.0", "camera 3 64 0",
                "tick 1", "sounds", "tick 4", "sounds",
                "velocity car 4 0 4", "tick 10", "sounds",
                "camera 3 64 80", "tick 1", "sounds", "camera 3 64 2", "tick 2", "sounds",
                "reload-sounds", "sounds", "tick 1", "sounds",
                "velocity car 0 0 0", "tick 30", "sounds",
                "velocity car 0 0 4", "tick 5", "logout", "tick 1", "sounds"));
        StandInClientRun run = StandInClientRun.run(gameDir, lines.toArray(String[]::new));
        List<List<Sound>> sounds = run.all("sounds").stream().map(StandInClientRun::sounds).toList();

        // Forward on grass: one rolling variant a wheel, louder after more ticks, pitch within
        // the default rolling pitch range; the two wheels differ in variant or pitch unit.
        List<Sound> first = sounds.get(0);
        List<Sound> later = sounds.get(1);
        assertEquals(2, later.size(), later.toString());
        assertTrue(later.stream().allMatch(sound -> sound.event().startsWith("rollingtones:internal.wheel.roll.grass.")));
        assertTrue(later.get(0).volume() > first.get(0).volume());
        assertTrue(later.stream().allMatch(sound -> sound.pitch() >= 0.78 && sound.pitch() <= 1.12), later.toString());
        assertNotEquals(later.get(0).event() + later.get(0).pitch(), later.get(1).event() + later.get(1).pitch());

        // Moving along the axle adds a skid loop to each wheel.
        assertEquals(2, sounds.get(2).stream().filter(sound -> sound.event().equals("rollingtones:wheel.skid.grass")).count());
        // Beyond the audible distance the loops stop at once, and come back in range.
        assertEquals(List.of(), sounds.get(3));
        assertEquals(4, sounds.get(4).size());
        // A sound engine reload drops the loops; the next tick starts them again.
        assertEquals(List.of(), sounds.get(5));
        assertEquals(4, sounds.get(6).size());
        // Stopped, the loops fade out and stop; after logout nothing plays.
        assertEquals(List.of(), sounds.get(7));
        assertEquals(List.of(), sounds.get(8));
    }
}
