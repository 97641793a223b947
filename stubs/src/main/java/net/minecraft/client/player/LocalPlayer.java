// Stand-in for Minecraft's LocalPlayer: the client's own player, who is also the camera.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    public LocalPlayer() {
        super(1.62);
    }
}
