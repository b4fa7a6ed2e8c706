// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: title fade-in, stay and fade-out times (no display here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<Object> {
    /**
     * Minecraft's packet has getters for these values, while here only toString shows them.
     */
    private final int fadeInTicks;
    private final int stayTicks;
    private final int fadeOutTicks;

    public ClientboundSetTitlesAnimationPacket(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        this.fadeInTicks = fadeInTicks;
        this.stayTicks = stayTicks;
        this.fadeOutTicks = fadeOutTicks;
    }

    @Override
    public String toString() {
        return "titles " + fadeInTicks + "/" + stayTicks + "/" + fadeOutTicks;
    }
}
