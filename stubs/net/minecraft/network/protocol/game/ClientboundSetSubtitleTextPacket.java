// Stand-in for the host type net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket (skeleton).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<Object> {
    public ClientboundSetSubtitleTextPacket(Component text) {
    }
    protected ClientboundSetSubtitleTextPacket() {
    }
}
