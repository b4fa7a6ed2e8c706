// Stand-in for the host type net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (skeleton).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<Object> {
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return null;
    }
}
