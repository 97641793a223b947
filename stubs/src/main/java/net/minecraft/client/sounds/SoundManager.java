// Stand-in for Minecraft's SoundManager: plays only the events that some assets/<mod>/sounds.json on
// the class path registers, ticks the playing tickable sounds once a client tick, and drops the
// stopped ones. Nothing is heard; what plays can be listed.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundEngine");

    private final Set<ResourceLocation> registered = new HashSet<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Reads every sounds.json again and forgets what was playing, as a resource reload does. */
    public void reload() {
        playing.clear();
        registered.clear();
        List<String> namespaces = new ArrayList<>(ModList.get().getModIds());
        namespaces.addFirst(ResourceLocation.DEFAULT_NAMESPACE);
        for (String namespace : namespaces) {
            try {
                for (URL url : Collections.list(SoundManager.class.getClassLoader()
                        .getResources("assets/" + namespace + "/sounds.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject events = JsonParser.parseReader(reader).getAsJsonObject();
                        for (String event : events.keySet()) {
                            registered.add(ResourceLocation.fromNamespaceAndPath(namespace, event));
                        }
                    }
                }
            } catch (IOException error) {
                LOGGER.error("Could not read the sounds of {}", namespace, error);
            }
        }
    }

    public void play(SoundInstance sound) {
        if (!registered.contains(sound.getLocation())) {
            // Warns on every call, unlike Minecraft's sound engine, which warns only once per
            // unknown event.
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        if (!playing.contains(sound)) {
            playing.add(sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void tick() {
        // Sounds that are not tickable stay in the list until the next reload, unlike Minecraft's,
        // where a sound leaves once it has finished playing.
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                }
            }
        }
    }

    public List<SoundInstance> playingSounds() {
        return List.copyOf(playing);
    }
}
