// Stand-in for Minecraft's client: the level, the player (also the camera), the open screen, the
// sound manager and the queue of work for the next tick. No window and no renderer.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The width of the stand-in window, in GUI pixels. */
    public static final int GUI_WIDTH = 427;

    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Entity getCameraEntity() {
        return player;
    }

    /** Queues work for the start of the next client tick. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    public void runQueuedTasks() {
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }

    /** Removes the open screen, then opens and initialises the new one. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, GUI_WIDTH);
        }
    }
}
