// Stand-in for Minecraft's Registry: a two-way map between ids and registered objects.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public static <T> T register(Registry<T> registry, ResourceLocation id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        registry.byValue.put(value, id);
        return value;
    }

    /** The id of a registered value, or null. */
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    /** The value registered under an id, or null. */
    public T get(ResourceLocation id) {
        return byId.get(id);
    }
}
