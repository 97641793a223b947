// Stand-in for Minecraft's Item; its id comes from the item registry.
package net.minecraft.world.item;

public class Item {
    @Override
    public String toString() {
        return "Item";
    }
}
