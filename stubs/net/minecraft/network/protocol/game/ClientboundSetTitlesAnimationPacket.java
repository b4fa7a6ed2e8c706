// Stand-in for the host type net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket (skeleton).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<Object> {
    public ClientboundSetTitlesAnimationPacket(int fadeInTicks, int stayTicks, int fadeOutTicks) {
    }
    protected ClientboundSetTitlesAnimationPacket() {
    }
}
