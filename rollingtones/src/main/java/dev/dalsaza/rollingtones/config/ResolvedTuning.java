/*
 * Holds four multipliers, for rolling and skidding volume and pitch. multiply combines two tunings
 * field by field, so layers stack as products and IDENTITY leaves any tuning unchanged.
 */
package dev.dalsaza.rollingtones.config;

/**
 * Concrete volume and pitch multipliers for one wheel state.
 */
public record ResolvedTuning(
        double rollingVolume,
        double rollingPitch,
        double skiddingVolume,
        double skiddingPitch) {
    public static final ResolvedTuning IDENTITY = new ResolvedTuning(1.0, 1.0, 1.0, 1.0);

    public ResolvedTuning multiply(final ResolvedTuning other) {
        return new ResolvedTuning(
                this.rollingVolume * other.rollingVolume,
                this.rollingPitch * other.rollingPitch,
                this.skiddingVolume * other.skiddingVolume,
                this.skiddingPitch * other.skiddingPitch);
    }
}
