// Stand-in for Offroad's TireLike component: the radius of a tyre, in blocks.
package dev.ryanhcode.offroad.content.components;

public record TireLike(float radius) {
}
