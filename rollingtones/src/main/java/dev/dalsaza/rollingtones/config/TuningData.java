/*
 * Plain field holder that Gson fills from tuning.json and TuningManager validates and reads. The
 * Double fields are boxed so that an absent value (null) differs from zero. A fresh instance has
 * empty maps, so every lookup falls back to defaults.
 */
package dev.dalsaza.rollingtones.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson-friendly tuning document. Fields absent from the file stay null and fall back to defaults.
 */
public final class TuningData {
    /**
     * Only format 1 passes validation.
     */
    public int format = 1;
    public Map<String, SurfaceTuning> surfaces = new LinkedHashMap<>();
    public Map<String, BlockTuning> blocks = new LinkedHashMap<>();
    /**
     * Keys are block tag ids. TuningManager checks them in this map's iteration order, and the
     * first match wins.
     */
    public Map<String, BlockTuning> tags = new LinkedHashMap<>();
    public Map<String, WheelTuning> wheels = new LinkedHashMap<>();

    public static final class SurfaceTuning {
        public ChannelTuning rolling;
        public ChannelTuning skidding;
    }

    public static final class BlockTuning {
        public String surface;
        public ChannelTuning rolling;
        public ChannelTuning skidding;
    }

    public static class ChannelTuning {
        public Double volume;
        public Double pitch;
    }

    public static final class WheelTuning {
        public Double rollingVolume;
        public Double rollingPitch;
        public Double skiddingVolume;
        public Double skiddingPitch;
    }
}
