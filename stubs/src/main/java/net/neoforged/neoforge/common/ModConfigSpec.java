// Stand-in for NeoForge's ModConfigSpec: ranged values in definition order, loaded from and saved to
// a TOML file with night-config. A missing file is written with the defaults, and a value out of its
// range is corrected and written back.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements no IConfigSpec, unlike NeoForge's class, and keeps its own file and data, where
 * NeoForge's spec works on the loaded config that the config tracker hands it.
 */
public final class ModConfigSpec {
    private final UnmodifiableConfig values;
    private final List<ConfigValue<?>> allValues;
    private final Map<List<String>, String> sectionComments;
    private Path file;
    private CommentedConfig data;

    private ModConfigSpec(UnmodifiableConfig values, List<ConfigValue<?>> allValues,
                          Map<List<String>, String> sectionComments) {
        this.values = values;
        this.allValues = allValues;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return data != null;
    }

    /** The values as nested sections, in the order they were defined. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    /** Reads the file, or writes it with the defaults when missing; corrects values out of range. */
    public synchronized void load(Path file) {
        // The spec reads, corrects and rewrites the TOML file itself here; in NeoForge the config
        // tracker does the file work and passes the spec what it read.
        CommentedConfig read = Files.isRegularFile(file)
                ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.newConfig();
        boolean corrected = !Files.isRegularFile(file);
        CommentedConfig loaded = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : allValues) {
            Object raw = read.get(value.path);
            Object checked = value.correct(raw);
            corrected |= checked != raw;
            loaded.set(value.path, checked);
        }
        this.file = file;
        this.data = loaded;
        if (corrected) {
            save();
        }
    }

    public synchronized void save() {
        if (file == null) {
            throw new IllegalStateException("Cannot save a config that was never loaded");
        }
        sectionComments.forEach((path, comment) -> data.setComment(path, comment));
        for (ConfigValue<?> value : allValues) {
            data.setComment(value.path, value.spec.comment());
        }
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
    }

    private synchronized Object read(List<String> path) {
        if (data == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return data.get(path);
    }

    private synchronized void write(List<String> path, Object value) {
        if (data == null) {
            throw new IllegalStateException("Cannot set config value before config is loaded.");
        }
        data.set(path, value);
    }

    public static final class Builder {
        private final Config values = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final List<ConfigValue<?>> allValues = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment = "";
        private ModConfigSpec built;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            if (!pendingComment.isEmpty()) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = "";
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop the builder past the root");
            }
            currentPath.removeLast();
            return this;
        }

        /**
         * The only kind of value this builder defines; NeoForge's builder also defines booleans,
         * ints, longs, enums, lists and plain values, and also takes paths as lists.
         */
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            DoubleValue value = new DoubleValue(this, List.copyOf(path), defaultValue,
                    new ValueSpec(pendingComment, new Range<>(min, max)));
            pendingComment = "";
            values.set(path, value);
            allValues.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalArgumentException("Missing pop() for " + currentPath);
            }
            built = new ModConfigSpec(values, List.copyOf(allValues), Map.copyOf(sectionComments));
            return built;
        }
    }

    public abstract static class ConfigValue<T> {
        private final Builder builder;
        private final List<String> path;
        private final T defaultValue;
        private final ValueSpec spec;

        ConfigValue(Builder builder, List<String> path, T defaultValue, ValueSpec spec) {
            this.builder = builder;
            this.path = path;
            this.defaultValue = defaultValue;
            this.spec = spec;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public ValueSpec getSpec() {
            return spec;
        }

        public T get() {
            return convert(builder.built.read(path));
        }

        /** Sets the value in memory; ModConfigSpec.save writes it to the file. */
        public void set(T value) {
            builder.built.write(path, value);
        }

        abstract T convert(Object raw);

        /** The raw value itself when valid, else a corrected value. */
        abstract Object correct(Object raw);
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, List<String> path, double defaultValue, ValueSpec spec) {
            super(builder, path, defaultValue, spec);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        Object correct(Object raw) {
            Range<Double> range = getSpec().getRange();
            if (!(raw instanceof Number number)) {
                return getDefault();
            }
            double value = number.doubleValue();
            return range.test(value) && raw instanceof Double ? raw : range.correct(value, getDefault());
        }
    }

    public static final class ValueSpec {
        private final String comment;
        private final Range<?> range;

        ValueSpec(String comment, Range<?> range) {
            this.comment = comment;
            this.range = range;
        }

        String comment() {
            String limits = range == null ? "" : "Range: " + range.getMin() + " ~ " + range.getMax();
            return comment.isEmpty() ? limits : comment + "\n" + limits;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }
    }

    public static final class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        public boolean test(V value) {
            return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
        }

        /** A value below the range becomes the minimum and one above it the maximum. */
        public V correct(V value, V fallback) {
            if (value == null) {
                return fallback;
            }
            return value.compareTo(min) < 0 ? min : value.compareTo(max) > 0 ? max : value;
        }
    }
}
