// Stand-in for Minecraft's Language: en_us translations from every assets/<mod>/lang/en_us.json on
// the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

public final class Language {
    private static Map<String, String> translations;

    private Language() {
    }

    /** The translation of a key, or the key itself when no file has it. */
    public static synchronized String translate(String key) {
        if (translations == null) {
            translations = load();
        }
        return translations.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        // Only en_us files are read, and a later file overwrites a key an earlier one set, while
        // the game uses the selected language with en_us as the fallback.
        Map<String, String> loaded = new HashMap<>();
        List<String> namespaces = new ArrayList<>(ModList.get().getModIds());
        namespaces.addFirst("minecraft");
        try {
            for (String namespace : namespaces) {
                for (URL url : Collections.list(Language.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject entries = JsonParser.parseReader(reader).getAsJsonObject();
                        entries.keySet().forEach(key -> loaded.put(key, entries.get(key).getAsString()));
                    }
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return loaded;
    }
}
