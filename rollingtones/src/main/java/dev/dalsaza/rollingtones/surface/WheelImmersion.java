/*
 * Three levels of how deeply a wheel sits in water.
 */
package dev.dalsaza.rollingtones.surface;

public enum WheelImmersion {
    DRY,
    WATERLINE,
    SUBMERGED
}
