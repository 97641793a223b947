/*
 * Checks how TrackAmbienceManager folds the parts a track vehicle reports in one client tick into
 * sound. Each test resets the config, level, player, manager and sound manager, submits parts for
 * tick 1, ends that tick and reads the result. The first test follows the ambience into the low
 * and medium layers that play; the second follows terrain reports into grouped layers that
 * WheelSoundManager looks up by position.
 */
package dev.dalsaza.rollingtones.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;
import dev.dalsaza.rollingtones.surface.SurfaceType;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackAmbienceManagerTest {
    private static final Vec3 AXIS = new Vec3(0.0, 0.0, 1.0);
    private final Minecraft minecraft = Minecraft.getInstance();

    @BeforeEach
    void world(@TempDir Path dir) {
        RollingTonesClientConfig.SPEC.load(dir.resolve("c.toml"));
        ModList.get().addMod("rollingtones");
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        // Drops any vehicles an earlier test left in the manager before this test submits its own.
        TrackAmbienceManager.stopAll();
        minecraft.getSoundManager().reload();
    }

    @Test
    void ambienceTakesRmsSpeedAndSpeedWeightedPositionIntoTheCrossfade() {
        SubLevel vehicle = new SubLevel(new BlockPos(0, 0, 0));
        // The expected sound position is the mean of the part positions 100 and 104, weighted by
        // the intensity of each part's speed: with weights w1 for 0.1 and w2 for 0.25, x = 100 +
        // 4·w2/(w1 + w2).
        double x = 100.0 + 4.0 * intensity(0.25) / (intensity(0.1) + intensity(0.25));
        minecraft.player.setPos(x, -1.62, 0.0);
        TrackAmbienceManager.submit(vehicle, 1, new BlockPos(0, 0, 0), new Vec3(100.0, 0.0, 0.0), AXIS, 0.1);
        TrackAmbienceManager.submit(vehicle, 1, new BlockPos(0, 0, 1), new Vec3(104.0, 0.0, 0.0), AXIS, 0.25);
        // A second report from the same part within the tick is ignored.
        TrackAmbienceManager.submit(vehicle, 1, new BlockPos(0, 0, 0), new Vec3(300.0, 0.0, 0.0), AXIS, 3.0);
        // Ending tick 1, the tick number the submissions carried, turns them into ambience; the
        // sound manager tick then starts the loops and applies their first volume step.
        TrackAmbienceManager.endClientTick(1);
        minecraft.getSoundManager().tick();

        // The root mean square of the two accepted speeds is about 0.190; the ignored speed 3.0
        // would have lifted it far above 0.3.
        double rms = Math.sqrt((0.1 * 0.1 + 0.25 * 0.25) / 2.0);
        double crossfade = SoundMath.smoothstep(rms, 0.1, 0.3);
        // 0.55 · 0.18 is 0.099, under the 0.18 cap, so the cap does not bind here.
        double total = Math.min(0.18, 0.55 * 0.18) * intensity(rms);
        Map<String, Double> shares = Map.of("track.ambience.low", total * (1.0 - crossfade),
                "track.ambience.medium", total * crossfade);
        List<SoundInstance> playing = minecraft.getSoundManager().playingSounds();
        assertEquals(shares.keySet(), playing.stream().map(sound -> sound.getLocation().getPath())
                .collect(Collectors.toSet()));
        for (SoundInstance sound : playing) {
            assertEquals(x, sound.getX(), 1.0e-9);
            assertEquals(SoundMath.pitch(intensity(rms), 0.8, 1.08), sound.getPitch(), 1.0e-5);
            // One tick of the 0.22 chase from the starting volume 0.001 toward the layer's share.
            double share = shares.get(sound.getLocation().getPath());
            assertEquals(0.001 + (share - 0.001) * 0.22, sound.getVolume(), 1.0e-5);
        }
    }

    private static double intensity(double speed) {
        return SoundMath.intensity(speed, 0.0125, 0.65);
    }

    @Test
    void terrainLayersSplitByPartAndRadiusAndCombineRmsSpeedsAndMeanPosition() {
        SubLevel vehicle = new SubLevel(new BlockPos(0, 0, 0));
        terrain(vehicle, 0, "suspension_track", 0.75F, 0.1, 0.0, new Vec3(-5000.0, 0.0, 0.0));
        terrain(vehicle, 1, "suspension_track", 0.75F, 0.3, 0.2, new Vec3(-5002.0, 0.0, 2.0));
        terrain(vehicle, 2, "suspension_track", 0.55F, 0.1, 0.0, new Vec3(-5100.0, 0.0, 0.0));
        terrain(vehicle, 3, "track_drive_wheel", 0.75F, 0.1, 0.0, new Vec3(-5200.0, 0.0, 0.0));
        TrackAmbienceManager.endClientTick(1);

        // Parts 0 and 1 merge, part 2 differs in radius and part 3 in item, which leaves three
        // layers.
        assertEquals(3, TrackAmbienceManager.terrainLayerCount());
        WheelObservation layer = WheelSoundManager.nearestObservation(new Vec3(-5001.0, 0.0, 1.0)).orElseThrow();
        // The merged layer takes the root mean square of each speed: rolling speeds 0.1 and 0.3
        // give sqrt(0.05) ≈ 0.224, and lateral speeds 0 and 0.2 give sqrt(0.02) ≈ 0.141.
        assertEquals(Math.sqrt((0.01 + 0.09) / 2.0), layer.rollingSpeed(), 1.0e-9);
        assertEquals(Math.sqrt(0.04 / 2.0), layer.lateralSpeed(), 1.0e-9);
        // The position is the plain mean of -5000 and -5002 in x and of 0 and 2 in z, not weighted
        // by speed as the ambience position is.
        assertEquals(-5001.0, layer.worldPosition().x);
        assertEquals(0.0, layer.worldPosition().y);
        assertEquals(1.0, layer.worldPosition().z);
    }

    /**
     * Reports one sand observation for tick 1; the part index becomes the z of the block position,
     * so each call is a separate part of the same vehicle.
     */
    private static void terrain(SubLevel vehicle, int part, String item, float radius, double roll, double lateral,
                                Vec3 position) {
        TrackAmbienceManager.submitTerrain(vehicle, 1, new BlockPos(0, 0, part), new WheelObservation(SurfaceType.SAND,
                Blocks.SAND.defaultBlockState(), ResourceLocation.parse("minecraft:sand"),
                ResourceLocation.parse("tracks:" + item), radius, roll, lateral, position, 1));
    }
}
