// Stand-in for Minecraft's BlockEntityType: names a kind of block entity.
package net.minecraft.world.level.block.entity;

public record BlockEntityType<T extends BlockEntity>(String name) {
}
