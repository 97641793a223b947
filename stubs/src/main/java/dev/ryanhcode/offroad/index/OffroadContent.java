// Stand-in for Offroad's registries: the wheel mount block and a tyre item.
package dev.ryanhcode.offroad.index;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public final class OffroadContent {
    public static final Block WHEEL_MOUNT = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("offroad", "wheel_mount"), new Block(SoundType.METAL, Set.of()));
    public static final Item TIRE = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("offroad", "tire"), new Item());

    private OffroadContent() {
    }
}
