/*
 * Client-only mod entry point that attaches lifecycle listeners to the mod bus and gameplay
 * listeners to the game event bus, registers the client config file and its settings screen, and
 * loads tuning once during construction. In client setup it checks on the main thread that the
 * mixin accessor interfaces were applied to the Offroad wheel terrain-result class and, when the
 * "tracks" mod is present, to the track terrain-result class. A missing class or interface throws
 * IllegalStateException instead of letting the mod run without wheel contact data.
 */
package dev.dalsaza.rollingtones;

import dev.dalsaza.rollingtones.client.ClientEvents;
import dev.dalsaza.rollingtones.client.RollingTonesConfigScreen;
import dev.dalsaza.rollingtones.compat.tracks.TracksPlusDriveContactProbe;
import dev.dalsaza.rollingtones.config.RollingTonesClientConfig;
import dev.dalsaza.rollingtones.config.TuningManager;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Because dist is CLIENT, this class is only constructed on the physical client, so client classes
 * such as the config screen can be referenced directly.
 */
@Mod(value = RollingTones.MOD_ID, dist = Dist.CLIENT)
public final class RollingTones {
    public static final String MOD_ID = "rollingtones";
    /**
     * Shared logger, also used by the config screen for save failures and skipped settings.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Rolling Tones");

    /**
     * Setup and sound-engine loading arrive on the mod bus, while commands, ticks and logout
     * arrive on the game bus registered below.
     */
    public RollingTones(IEventBus modBus, ModContainer container) {
        modBus.addListener(RollingTones::clientSetup);
        modBus.addListener(ClientEvents::onSoundEngineLoad);
        // The config screen checks whether this spec is loaded and, if it is not, falls back to
        // defaults and keeps Done disabled.
        container.registerConfig(ModConfig.Type.CLIENT, RollingTonesClientConfig.SPEC, "rollingtones-client.toml");
        // The container argument is ignored, and each request builds a fresh screen that returns
        // to the given parent.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (ignored, parent) -> new RollingTonesConfigScreen(parent));
        NeoForge.EVENT_BUS.addListener(ClientEvents::registerCommands);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onLogout);
        // Runs at construction so tuning is in place before the first tick; the result is ignored
        // here, unlike in the reload command.
        TuningManager.reload();
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // Verify that the mixin accessors were applied to the wheel and track terrain-result classes.
        event.enqueueWork(() -> {
            String terrainResultName =
                    "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity$TerrainCastResult";
            try {
                Class<?> terrainResult = Class.forName(terrainResultName);
                Class<?> accessor = Class.forName("dev.dalsaza.rollingtones.mixin.TerrainCastResultAccessor");
                // The accessor interface is assignable only if the mixin added it to the Offroad
                // class, so a false result means contact data cannot be read.
                if (!accessor.isAssignableFrom(terrainResult)) {
                    throw new IllegalStateException("Offroad terrain contact accessor was not applied");
                }
                LOGGER.info("Verified the Offroad wheel contact integration");
            } catch (ClassNotFoundException error) {
                throw new IllegalStateException(
                        "Rolling Tones could not find the compatible Offroad wheel API", error);
            }

            // Offroad is always required, while the track checks run only when the "tracks" mod id
            // is loaded.
            if (ModList.get().isLoaded("tracks")) {
                verifyTracksIntegration();
            }
        });
    }

    /**
     * Besides the accessor check, hands the track block entity class to the drive-contact probe
     * for its own verification. A ClassNotFoundException here means the mod id was present but its
     * classes are not at the expected names.
     */
    private static void verifyTracksIntegration() {
        String terrainResultName = "dev.qwxon.tracks.content.blocks.sable_track.SableTrackBlockEntity$TerrainCastResult";
        try {
            Class<?> terrainResult = Class.forName(terrainResultName);
            Class<?> accessor =
                    Class.forName("dev.dalsaza.rollingtones.mixin.TrackTerrainCastResultAccessor");
            if (!accessor.isAssignableFrom(terrainResult)) {
                throw new IllegalStateException("Create: Tracks terrain contact accessor was not applied");
            }

            Class<?> trackBlockEntity =
                    Class.forName("dev.qwxon.tracks.content.blocks.sable_track.SableTrackBlockEntity");
            TracksPlusDriveContactProbe.verify(trackBlockEntity);
            LOGGER.info("Verified optional Create: Tracks / Tracks+ sound integration");
        } catch (ClassNotFoundException error) {
            throw new IllegalStateException(
                    "Rolling Tones found the tracks mod id, but not its compatible track API", error);
        }
    }
}
