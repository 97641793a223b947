/*
 * Reads config/rollingtones/tuning.json, validates it and publishes it as one immutable snapshot
 * that tuning lookups read. reload creates the file from a bundled default when it is missing,
 * parses it with Gson, validates it, compiles the tag keys, then replaces the volatile snapshot
 * and bumps the generation. Any failure leaves the previous snapshot and generation in place.
 * resolve multiplies the surface, block-or-tag and wheel layers from one snapshot, and
 * blockSurfaceOverride reads the surface name from the same block layer.
 */
package dev.dalsaza.rollingtones.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.dalsaza.rollingtones.RollingTones;
import dev.dalsaza.rollingtones.surface.SurfaceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Loads the tuning file and swaps in a new generation only after validation succeeds; on failure
 * the previous generation stays in effect.
 */
public final class TuningManager {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    private static final Path PATH = FMLPaths.CONFIGDIR.get()
            .resolve("rollingtones")
            .resolve("tuning.json");
    /**
     * Counts successful reloads only. It starts at 0, and a failed reload leaves it unchanged.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /**
     * Before the first successful reload this holds empty data with no tags, so lookups give
     * neutral surface and block factors and radius-derived wheel factors.
     */
    private static volatile LoadedTuning current = new LoadedTuning(new TuningData(), List.of());

    private TuningManager() {
    }

    public static ReloadResult reload() {
        try {
            ensureFileExists();
            final TuningData loaded;
            try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(reader, TuningData.class);
            }
            // Validation and tag compilation both run before the assignment, so an exception from
            // either leaves current untouched.
            validate(loaded);
            current = new LoadedTuning(loaded, compileTags(loaded));
            // Incremented only after the new snapshot has been assigned.
            final int generation = GENERATION.incrementAndGet();
            RollingTones.LOGGER.info("Loaded Rolling Tones tuning generation {} from {}", generation, PATH.toAbsolutePath());
            return new ReloadResult(true, PATH.toAbsolutePath().toString());
        } catch (final IOException | JsonParseException | IllegalArgumentException exception) {
            RollingTones.LOGGER.error(
                    "Could not reload Rolling Tones tuning from {}; keeping generation {}",
                    PATH.toAbsolutePath(),
                    GENERATION.get(),
                    exception);
            // On failure the message is the exception's own message rather than the path.
            return new ReloadResult(false, exception.getMessage());
        }
    }

    public static Path path() {
        return PATH;
    }

    public static int generation() {
        return GENERATION.get();
    }

    public static SurfaceType blockSurfaceOverride(final BlockState state, final ResourceLocation blockId) {
        // An exact block id entry takes precedence; otherwise the first configured tag that
        // matches the state is used.
        final TuningData.BlockTuning block = blockTuning(current, state, blockId);
        // Returns null when there is no entry, no surface key, or a blank surface name.
        if (block == null || block.surface == null || block.surface.isBlank()) {
            return null;
        }
        return SurfaceType.byConfigName(block.surface);
    }

    public static ResolvedTuning resolve(
            final SurfaceType surface,
            final BlockState state,
            final ResourceLocation blockId,
            final ResourceLocation wheelId,
            final float radius) {
        // Layers are multiplied as surface, then block, then wheel. For example, surface rolling
        // volume 0.8, block 1.25 and a radius 1.0 wheel give 1.0. The field is read once, so all
        // three layers come from the same generation even if a reload swaps it meanwhile.
        final LoadedTuning loaded = current;
        ResolvedTuning resolved = surfaceTuning(loaded, surface);
        final TuningData.BlockTuning block = blockTuning(loaded, state, blockId);
        if (block != null) {
            resolved = resolved.multiply(fromChannels(block.rolling, block.skidding));
        }

        return resolved.multiply(wheelTuning(loaded, wheelId, radius));
    }

    private static ResolvedTuning surfaceTuning(final LoadedTuning loaded, final SurfaceType surface) {
        // Looked up by the surface's config name; a surface with no entry contributes IDENTITY.
        final TuningData.SurfaceTuning tuning = loaded.data.surfaces.get(surface.configName());
        if (tuning == null) {
            return ResolvedTuning.IDENTITY;
        }
        return fromChannels(tuning.rolling, tuning.skidding);
    }

    private static ResolvedTuning wheelTuning(
            final LoadedTuning loaded,
            final ResourceLocation wheelId,
            final float radius) {
        final TuningData.WheelTuning tuning = loaded.data.wheels.get(wheelId.toString());
        // Volume grows as radius^0.45, with radius raised to at least 0.1. Radius 0.55 gives about
        // 0.76, radius 1.0 gives 1.0, and radius 3.0 gives about 1.64, which is clamped to 1.45.
        final double radiusVolume = clamp(Math.pow(Math.max(radius, 0.1), 0.45), 0.60, 1.45);
        // Pitch falls as radius^-0.20. Radius 0.55 gives about 1.13, and radius 0.1 gives about
        // 1.585, which is clamped to 1.18.
        final double radiusPitch = clamp(Math.pow(Math.max(radius, 0.1), -0.20), 0.82, 1.18);

        if (tuning == null) {
            // Skid volume reuses the rolling volume factor. Skid pitch uses the gentler exponent
            // -0.10 with a tighter clamp: radius 0.55 gives about 1.06, and radius 0.05 is raised
            // to 0.1, giving about 1.259, clamped to 1.10.
            return new ResolvedTuning(radiusVolume, radiusPitch, radiusVolume, clamp(Math.pow(Math.max(radius, 0.1), -0.10), 0.90, 1.10));
        }

        // Explicit values replace the radius-derived defaults; absent values fall back to them.
        return new ResolvedTuning(
                value(tuning.rollingVolume, radiusVolume),
                value(tuning.rollingPitch, radiusPitch),
                value(tuning.skiddingVolume, radiusVolume),
                value(tuning.skiddingPitch, clamp(Math.pow(Math.max(radius, 0.1), -0.10), 0.90, 1.10)));
    }

    private static TuningData.BlockTuning blockTuning(
            final LoadedTuning loaded,
            final BlockState state,
            final ResourceLocation blockId) {
        // Exact block ids win over tags, whatever tags the state carries.
        final TuningData.BlockTuning exact = loaded.data.blocks.get(blockId.toString());
        if (exact != null) {
            return exact;
        }

        // Tags are checked in list order and the first match wins, so a state in two configured
        // tags gets only the earlier entry.
        for (final ResolvedBlockTag configuredTag : loaded.tags) {
            if (state.is(configuredTag.tag)) {
                return configuredTag.tuning;
            }
        }
        return null;
    }

    private static List<ResolvedBlockTag> compileTags(final TuningData data) {
        // In reload, validate has already run the same tryParse check on every tag key, so the
        // throw below does not fire there.
        final List<ResolvedBlockTag> tags = new ArrayList<>(data.tags.size());
        for (final Map.Entry<String, TuningData.BlockTuning> entry : data.tags.entrySet()) {
            final ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            if (id == null) {
                throw new IllegalArgumentException("Invalid block tag id: " + entry.getKey());
            }
            tags.add(new ResolvedBlockTag(TagKey.create(Registries.BLOCK, id), entry.getValue()));
        }
        // The list is copied into an immutable one before being stored in the snapshot, so it
        // never changes under readers.
        return List.copyOf(tags);
    }

    private static ResolvedTuning fromChannels(
            final TuningData.ChannelTuning rolling,
            final TuningData.ChannelTuning skidding) {
        return new ResolvedTuning(
                channelVolume(rolling),
                channelPitch(rolling),
                channelVolume(skidding),
                channelPitch(skidding));
    }

    private static double channelVolume(final TuningData.ChannelTuning channel) {
        // A missing channel or value yields 1.0, the neutral factor for multiply.
        return channel == null ? 1.0 : value(channel.volume, 1.0);
    }

    private static double channelPitch(final TuningData.ChannelTuning channel) {
        return channel == null ? 1.0 : value(channel.pitch, 1.0);
    }

    private static double value(final Double candidate, final double fallback) {
        return candidate == null ? fallback : candidate.doubleValue();
    }

    private static void ensureFileExists() throws IOException {
        // An existing file is never overwritten, so user edits survive. The bundled default is
        // copied only when no regular file is at the path.
        if (Files.isRegularFile(PATH)) {
            return;
        }

        Files.createDirectories(PATH.getParent());
        // If the bundled resource is absent, reload fails with an IOException and keeps the
        // previous generation.
        try (InputStream defaults = TuningManager.class.getResourceAsStream("/assets/rollingtones/default_tuning.json")) {
            if (defaults == null) {
                throw new IOException("Bundled default_tuning.json is missing");
            }
            Files.copy(defaults, PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void validate(final TuningData data) {
        // Gson returns null for an empty or whitespace-only file, which is caught here.
        if (data == null) {
            throw new IllegalArgumentException("The tuning file is empty");
        }
        if (data.format != 1) {
            throw new IllegalArgumentException("Unsupported tuning format " + data.format);
        }
        // The maps can be null when the JSON sets them to null explicitly, because Gson then
        // overwrites the initialized fields.
        if (data.surfaces == null || data.blocks == null || data.tags == null || data.wheels == null) {
            throw new IllegalArgumentException("surfaces, blocks, tags, and wheels must be JSON objects");
        }

        for (final Map.Entry<String, TuningData.SurfaceTuning> entry : data.surfaces.entrySet()) {
            // The returned SurfaceType is discarded, so this call matters only for whatever checks
            // byConfigName performs on the key.
            SurfaceType.byConfigName(entry.getKey());
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("surface " + entry.getKey() + " may not be null");
            }
            validateChannels("surface " + entry.getKey(), entry.getValue().rolling, entry.getValue().skidding);
        }

        for (final Map.Entry<String, TuningData.BlockTuning> entry : data.blocks.entrySet()) {
            validateBlockTuning("block", entry.getKey(), entry.getValue());
        }
        for (final Map.Entry<String, TuningData.BlockTuning> entry : data.tags.entrySet()) {
            validateBlockTuning("block tag", entry.getKey(), entry.getValue());
        }

        for (final Map.Entry<String, TuningData.WheelTuning> entry : data.wheels.entrySet()) {
            validateId("wheel", entry.getKey());
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("wheel " + entry.getKey() + " may not be null");
            }
            // Volumes accept 0.0 to 8.0 and pitches 0.25 to 4.0, the same ranges used for channel
            // values.
            validateMultiplier("wheel " + entry.getKey() + " rollingVolume", entry.getValue().rollingVolume, 0.0, 8.0);
            validateMultiplier("wheel " + entry.getKey() + " rollingPitch", entry.getValue().rollingPitch, 0.25, 4.0);
            validateMultiplier("wheel " + entry.getKey() + " skiddingVolume", entry.getValue().skiddingVolume, 0.0, 8.0);
            validateMultiplier("wheel " + entry.getKey() + " skiddingPitch", entry.getValue().skiddingPitch, 0.25, 4.0);
        }
    }

    private static void validateBlockTuning(
            final String kind,
            final String id,
            final TuningData.BlockTuning tuning) {
        validateId(kind, id);
        // An entry written as an explicit JSON null, such as "minecraft:stone": null, fails the
        // reload here.
        if (tuning == null) {
            throw new IllegalArgumentException(kind + " " + id + " may not be null");
        }
        if (tuning.surface != null) {
            SurfaceType.byConfigName(tuning.surface);
        }
        validateChannels(kind + " " + id, tuning.rolling, tuning.skidding);
    }

    private static void validateChannels(
            final String owner,
            final TuningData.ChannelTuning rolling,
            final TuningData.ChannelTuning skidding) {
        validateChannel(owner + " rolling", rolling);
        validateChannel(owner + " skidding", skidding);
    }

    private static void validateChannel(
            final String owner,
            final TuningData.ChannelTuning channel) {
        // An omitted channel is allowed and later resolves to 1.0 for both volume and pitch.
        if (channel == null) {
            return;
        }
        validateMultiplier(owner + " volume", channel.volume, 0.0, 8.0);
        validateMultiplier(owner + " pitch", channel.pitch, 0.25, 4.0);
    }

    private static void validateMultiplier(
            final String name,
            final Double value,
            final double minimum,
            final double maximum) {
        if (value == null) {
            return;
        }
        // isFinite is needed because every comparison with NaN is false, so the range checks alone
        // would let NaN through; it also rejects infinities.
        if (!Double.isFinite(value) || value < minimum || value > maximum) {
            throw new IllegalArgumentException(name + " must be between " + minimum + " and " + maximum);
        }
    }

    private static void validateId(final String kind, final String id) {
        // tryParse returns null for malformed ids, for example one with uppercase letters such as
        // minecraft:Stone.
        if (ResourceLocation.tryParse(id) == null) {
            throw new IllegalArgumentException("Invalid " + kind + " id: " + id);
        }
    }

    /**
     * For example, clamp(1.64, 0.60, 1.45) returns 1.45.
     */
    private static double clamp(final double value, final double minimum, final double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * On success the message holds the file's absolute path; on failure it holds the exception
     * message.
     */
    public record ReloadResult(boolean success, String message) {
    }

    /**
     * Pairs the parsed data with its compiled tags, so a single volatile write publishes both
     * together.
     */
    private record LoadedTuning(TuningData data, List<ResolvedBlockTag> tags) {
    }

    private record ResolvedBlockTag(TagKey<Block> tag, TuningData.BlockTuning tuning) {
    }
}
