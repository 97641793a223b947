/*
 * Static handlers for the client command and lifecycle events that keep the sound managers in step
 * with the client world. The /rollingtones command offers reload, status, diagnose and config, and
 * each subcommand returns 1 on success and 0 on failure. Logout, sound-engine reload and a missing
 * level all stop tracked looping sounds and clear variant state, while the engine reload
 * invalidates manager handles rather than stopping them. While a level exists, each post-tick
 * sweeps inactive wheel sounds and then advances track ambience using the level's game time.
 */
package dev.dalsaza.rollingtones.client;

import dev.dalsaza.rollingtones.config.TuningManager;
import dev.dalsaza.rollingtones.sound.LoopingWheelSound;
import dev.dalsaza.rollingtones.sound.SoundVariantManager;
import dev.dalsaza.rollingtones.sound.TrackAmbienceManager;
import dev.dalsaza.rollingtones.sound.WheelObservation;
import dev.dalsaza.rollingtones.sound.WheelSoundManager;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;

public final class ClientEvents {
    private ClientEvents() {
    }

    public static void registerCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("rollingtones")
                .then(Commands.literal("reload").executes(context -> {
                    // Re-reads tuning on demand; the result's message fills the translated line
                    // for both outcomes, and only the returned number tells success from failure.
                    TuningManager.ReloadResult result = TuningManager.reload();
                    String key = result.success()
                            ? "rollingtones.command.reload.success"
                            : "rollingtones.command.reload.failed";
                    // sendSuccess is used even for a failed reload; the failure shows through the
                    // translation key rather than as a command failure.
                    context.getSource().sendSuccess(() -> Component.translatable(key, result.message()), false);
                    return result.success() ? 1 : 0;
                }))
                .then(Commands.literal("status").executes(context -> {
                    // Reports live wheel controller and track vehicle counts plus the tuning
                    // generation, which goes up with reloads.
                    context.getSource().sendSuccess(() -> Component.translatable(
                            "rollingtones.command.status",
                            WheelSoundManager.controllerCount(),
                            TrackAmbienceManager.vehicleCount(),
                            TuningManager.generation()
                    ), false);
                    return 1;
                }))
                .then(Commands.literal("diagnose").executes(context -> {
                    // Diagnose needs the player's position to pick the nearest observed wheel, so
                    // it fails when no world is loaded.
                    if (Minecraft.getInstance().player == null) {
                        context.getSource().sendFailure(
                                Component.literal("Rolling Tones: no client world is loaded."));
                        return 0;
                    }

                    WheelObservation observation = WheelSoundManager
                            .nearestObservation(Minecraft.getInstance().player.position())
                            .orElse(null);
                    if (observation == null) {
                        context.getSource().sendFailure(
                                Component.literal("Rolling Tones: no wheel has been observed yet."));
                        return 0;
                    }

                    // Locale.ROOT keeps a dot as the decimal separator whatever the game language
                    // is. Speeds are in blocks per tick, and the surface is shown by its config
                    // name.
                    context.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                            "Rolling Tones: wheel=%s, block=%s, surface=%s, roll=%.4f blocks/tick, "
                                    + "lateral=%.4f blocks/tick, radius=%.3f",
                            observation.wheelId(),
                            observation.blockId(),
                            observation.surface().configName(),
                            observation.rollingSpeed(),
                            observation.lateralSpeed(),
                            observation.radius()
                    )), false);
                    return 1;
                }))
                .then(Commands.literal("config").executes(context -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    // The screen change is queued as a main-thread task instead of happening while
                    // the command is still being handled.
                    minecraft.execute(() -> minecraft.setScreen(
                            new RollingTonesConfigScreen(minecraft.screen)));
                    return 1;
                })));
    }

    /**
     * Tracked looping sounds stop first, then each manager's own sounds, then cached variant
     * choices, so nothing survives into the next session.
     */
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        LoopingWheelSound.stopAllTracked();
        WheelSoundManager.stopAll();
        TrackAmbienceManager.stopAll();
        SoundVariantManager.clear();
    }

    /**
     * Listens on the mod bus. After an engine reload, earlier sound handles no longer belong to
     * the engine, so the managers invalidate them instead of trying to stop them.
     */
    public static void onSoundEngineLoad(SoundEngineLoadEvent event) {
        LoopingWheelSound.stopAllTracked();
        WheelSoundManager.invalidateSoundEngine();
        TrackAmbienceManager.invalidateSoundEngine();
        SoundVariantManager.clear();
    }

    /**
     * Runs every client tick. With no level loaded, for example on the title screen, it repeats
     * the cleanup each tick; the wheel manager itself is only stopped on logout.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            LoopingWheelSound.stopAllTracked();
            TrackAmbienceManager.stopAll();
            SoundVariantManager.clear();
            return;
        }
        // Inactive wheel loops are swept before track ambience finishes its tick with the current
        // game time.
        LoopingWheelSound.sweepInactive();
        TrackAmbienceManager.endClientTick(minecraft.level.getGameTime());
    }
}
