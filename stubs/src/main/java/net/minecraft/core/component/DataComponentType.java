// Stand-in for Minecraft's DataComponentType: the key of one typed component of an item stack.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
