/*
 * Exposes the track's terrain cast result, giving its maximum extension and nearest interacting
 * block; @Pseudo lets it be skipped when the target class is absent.
 */
package dev.dalsaza.rollingtones.mixin;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "dev.qwxon.tracks.content.blocks.sable_track.SableTrackBlockEntity$TerrainCastResult",
        remap = false)
public interface TrackTerrainCastResultAccessor {
    @Accessor(value = "maxExtension", remap = false)
    double rollingtones$getMaxExtension();

    @Accessor(value = "minInteractingBlock", remap = false)
    BlockPos rollingtones$getMinInteractingBlock();
}
