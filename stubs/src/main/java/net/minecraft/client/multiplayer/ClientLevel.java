// Stand-in for Minecraft's ClientLevel: the client's copy of the world, with its block entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Holds added block entities; visiting iterates a copy, so actions may add entities meanwhile.
 */
public class ClientLevel extends Level {
    private final List<BlockEntity> blockEntities = new ArrayList<>();

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.add(blockEntity);
    }

    public void forEachBlockEntity(Consumer<BlockEntity> action) {
        List.copyOf(blockEntities).forEach(action);
    }
}
