// Stand-in for the host type net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket (skeleton).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<Object> {
    public ClientboundSetTitleTextPacket(Component text) {
    }
    protected ClientboundSetTitleTextPacket() {
    }
}
