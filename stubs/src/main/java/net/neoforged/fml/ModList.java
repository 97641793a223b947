// Stand-in for NeoForge's ModList: the ids of the mods that the loader found, and their containers.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Shared synchronized mod-id map in insertion order; an id added without a container still counts
 * as loaded.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, Optional<ModContainer>> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized void addMod(String modId) {
        mods.putIfAbsent(modId, Optional.empty());
    }

    public synchronized void setContainer(ModContainer container) {
        mods.put(container.getModId(), Optional.of(container));
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public synchronized List<String> getModIds() {
        return List.copyOf(mods.keySet());
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.getOrDefault(modId, Optional.empty());
    }
}
