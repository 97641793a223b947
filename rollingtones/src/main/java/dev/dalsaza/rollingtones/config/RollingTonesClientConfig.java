/*
 * Declares the client config spec: master volumes and distance, speed-to-volume and pitch settings
 * for rolling, skidding and track ambience, and a smoothing factor. The static block defines every
 * value on one builder and groups them with push and pop into the sections volume, rolling,
 * skidding, tracks and smoothing. Each key therefore lives under its section, as in volume.global.
 * SPEC is built only after all values are defined, and each DoubleValue field is the handle used
 * to read its entry.
 */
package dev.dalsaza.rollingtones.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class RollingTonesClientConfig {
    /**
     * Assigned last in the static block, so it contains every value defined above it.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Volume section. The bounds passed to defineInRange limit what the spec accepts; for example,
     * global must lie between 0.0 and 4.0 and defaults to 0.55.
     */
    public static final ModConfigSpec.DoubleValue GLOBAL_VOLUME;
    public static final ModConfigSpec.DoubleValue ROLLING_VOLUME;
    public static final ModConfigSpec.DoubleValue SKIDDING_VOLUME;
    public static final ModConfigSpec.DoubleValue MAX_DISTANCE;

    /**
     * Rolling section. fullSpeed has a lower bound of 0.001, so it can never be zero, while
     * startSpeed may be 0.0.
     */
    public static final ModConfigSpec.DoubleValue ROLL_START_SPEED;
    public static final ModConfigSpec.DoubleValue ROLL_FULL_SPEED;
    public static final ModConfigSpec.DoubleValue ROLL_MIN_PITCH;
    public static final ModConfigSpec.DoubleValue ROLL_MAX_PITCH;
    public static final ModConfigSpec.DoubleValue ROLL_PITCH_VARIATION;

    /**
     * Skidding section. It reuses the rolling key names, and they do not clash because push places
     * them under skidding.
     */
    public static final ModConfigSpec.DoubleValue SKID_START_SPEED;
    public static final ModConfigSpec.DoubleValue SKID_FULL_SPEED;
    public static final ModConfigSpec.DoubleValue SKID_MIN_PITCH;
    public static final ModConfigSpec.DoubleValue SKID_MAX_PITCH;
    public static final ModConfigSpec.DoubleValue SKID_PITCH_VARIATION;
    /**
     * Tracks section. ambienceVolumeCap is bounded at 1.0, whereas the volume multipliers above
     * may reach 4.0.
     */
    public static final ModConfigSpec.DoubleValue TRACK_AMBIENCE_VOLUME_CAP;
    public static final ModConfigSpec.DoubleValue TRACK_START_SPEED;
    public static final ModConfigSpec.DoubleValue TRACK_FULL_SPEED;
    public static final ModConfigSpec.DoubleValue TRACK_LOW_MEDIUM_START;
    public static final ModConfigSpec.DoubleValue TRACK_LOW_MEDIUM_END;
    public static final ModConfigSpec.DoubleValue TRACK_MIN_PITCH;
    public static final ModConfigSpec.DoubleValue TRACK_MAX_PITCH;

    /**
     * Smoothing section. fadeFactor cannot drop below 0.02, so it is never zero.
     */
    public static final ModConfigSpec.DoubleValue FADE_FACTOR;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // A comment placed before push attaches to the section itself rather than to a value.
        builder.comment(
                "Client-only master controls. Detailed per-surface, per-block, and",
                "per-wheel tuning lives in config/rollingtones/tuning.json.")
                .push("volume");
        GLOBAL_VOLUME = builder.comment("Master multiplier for every Rolling Tones sound.")
                .defineInRange("global", 0.55, 0.0, 4.0);
        ROLLING_VOLUME = builder.comment("Additional multiplier for rolling loops.")
                .defineInRange("rolling", 1.0, 0.0, 4.0);
        SKIDDING_VOLUME = builder.comment("Additional multiplier for lateral skid/drift loops.")
                .defineInRange("skidding", 0.80, 0.0, 4.0);
        MAX_DISTANCE = builder.comment("Manual attenuation distance in blocks (needed for stereo roll assets).")
                .defineInRange("maxDistance", 42.0, 4.0, 256.0);
        // Each push needs a matching pop before the next section starts; without it, the following
        // keys would nest inside this section.
        builder.pop();

        builder.comment("Speed is measured in blocks per game tick.").push("rolling");
        ROLL_START_SPEED = builder.comment("Below this traversal/spin speed, wheels stay silent.")
                .defineInRange("startSpeed", 0.0125, 0.0, 2.0);
        ROLL_FULL_SPEED = builder.comment("Speed at which the rolling volume curve reaches full strength.")
                .defineInRange("fullSpeed", 0.35, 0.001, 4.0);
        ROLL_MIN_PITCH = builder.comment("Base pitch at the rolling threshold, before surface/wheel tuning.")
                .defineInRange("minPitch", 0.78, 0.5, 2.0);
        ROLL_MAX_PITCH = builder.comment("Base pitch at full rolling speed.")
                .defineInRange("maxPitch", 1.12, 0.5, 2.0);
        ROLL_PITCH_VARIATION = builder.comment(
                        "Maximum stable per-loop pitch variation used to de-phase nearby wheels.",
                        "0.025 means each loop may vary by up to 2.5 percent.")
                .defineInRange("pitchVariation", 0.025, 0.0, 0.10);
        builder.pop();

        // This section is pushed without a comment, so only its values carry comments.
        builder.push("skidding");
        SKID_START_SPEED = builder.comment("Below this lateral speed, small drifts stay silent.")
                .defineInRange("startSpeed", 0.025, 0.0, 2.0);
        SKID_FULL_SPEED = builder.comment("Lateral speed at which skid volume reaches full strength.")
                .defineInRange("fullSpeed", 0.30, 0.001, 4.0);
        SKID_MIN_PITCH = builder.comment("Base pitch at the skid threshold.")
                .defineInRange("minPitch", 0.88, 0.5, 2.0);
        SKID_MAX_PITCH = builder.comment("Base pitch at full lateral slip; intentionally only a modest rise.")
                .defineInRange("maxPitch", 1.08, 0.5, 2.0);
        SKID_PITCH_VARIATION = builder.comment(
                        "Maximum stable per-loop skid pitch variation.",
                        "0.018 means each loop may vary by up to 1.8 percent.")
                .defineInRange("pitchVariation", 0.018, 0.0, 0.10);
        builder.pop();

        builder.comment(
                        "Quiet longitudinal tread ambience for optional Create: Tracks installations.",
                        "Terrain rolling and skidding still use the regular wheel controls above.")
                .push("tracks");
        TRACK_AMBIENCE_VOLUME_CAP = builder.comment(
                        "Maximum baseline ambience gain after the global volume is applied.",
                        "The default global volume reduces this further; raising global cannot exceed this cap.")
                .defineInRange("ambienceVolumeCap", 0.18, 0.0, 1.0);
        TRACK_START_SPEED = builder.comment("Below this longitudinal/tread speed, track ambience stays silent.")
                .defineInRange("startSpeed", 0.0125, 0.0, 2.0);
        TRACK_FULL_SPEED = builder.comment("Speed at which track ambience reaches its configured volume cap.")
                .defineInRange("fullSpeed", 0.65, 0.001, 4.0);
        TRACK_LOW_MEDIUM_START = builder.comment("Speed at which the low loop starts crossfading to the medium loop.")
                .defineInRange("lowToMediumStart", 0.10, 0.0, 4.0);
        TRACK_LOW_MEDIUM_END = builder.comment("Speed at which the crossfade has fully reached the medium loop.")
                .defineInRange("lowToMediumEnd", 0.30, 0.001, 4.0);
        TRACK_MIN_PITCH = builder.comment("Track ambience pitch at its movement threshold.")
                .defineInRange("minPitch", 0.80, 0.5, 2.0);
        TRACK_MAX_PITCH = builder.comment("Track ambience pitch at full speed.")
                .defineInRange("maxPitch", 1.08, 0.5, 2.0);
        builder.pop();

        builder.push("smoothing");
        FADE_FACTOR = builder.comment("Per-tick fade/chase factor. Higher values react faster.")
                .defineInRange("fadeFactor", 0.22, 0.02, 1.0);
        builder.pop();

        // Built after the final pop, so every section is closed.
        SPEC = builder.build();
    }

    private RollingTonesClientConfig() {
    }
}
