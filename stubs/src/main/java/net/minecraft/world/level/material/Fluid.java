// Stand-in for Minecraft's Fluid: its tags and its source state.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/**
 * Final, with just one fixed source state, while the game's Fluid is abstract and has flowing
 * states.
 */
public final class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState source;

    Fluid(Set<TagKey<Fluid>> tags, int sourceAmount) {
        this.tags = Set.copyOf(tags);
        this.source = new FluidState(this, sourceAmount);
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public FluidState defaultFluidState() {
        return source;
    }
}
