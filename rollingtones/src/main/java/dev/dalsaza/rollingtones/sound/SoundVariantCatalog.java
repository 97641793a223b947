/*
 * Builds a fixed, unmodifiable table from logical sound event names to numbered variant names and
 * looks names up in it; a name not in the table maps to a one-element list holding itself.
 */
package dev.dalsaza.rollingtones.sound;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Logical sample names mapped to their registered variants.
 */
final class SoundVariantCatalog {
    private static final Map<String, List<String>> VARIANTS = variants();

    private SoundVariantCatalog() {}

    static Map<String, List<String>> all() {
        return VARIANTS;
    }

    static List<String> variantsFor(String logicalEvent) {
        return VARIANTS.getOrDefault(logicalEvent, List.of(logicalEvent));
    }

    private static Map<String, List<String>> variants() {
        // Number of registered variants per logical event.
        Map<String, List<String>> variants = new LinkedHashMap<>();
        add(variants, "wheel.roll.clay", 3);
        add(variants, "wheel.roll.dirt", 4);
        add(variants, "wheel.roll.dirtlike", 3);
        add(variants, "wheel.roll.grass", 4);
        add(variants, "wheel.skid.dirt", 2);
        return Map.copyOf(variants);
    }

    private static void add(Map<String, List<String>> variants, String logicalEvent, int count) {
        // For example "wheel.skid.dirt" with count 2 yields "internal.wheel.skid.dirt.0" and
        // "internal.wheel.skid.dirt.1".
        variants.put(logicalEvent, IntStream.range(0, count)
                .mapToObj(index -> "internal." + logicalEvent + "." + index)
                .toList());
    }
}
