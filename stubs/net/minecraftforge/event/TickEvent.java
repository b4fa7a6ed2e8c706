// Stand-in for the host type net.minecraftforge.event.TickEvent (skeleton).
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;

public class TickEvent {

    public enum Phase {
        END;
    }

    public static class ServerTickEvent {
        public final TickEvent.Phase phase = null;
        public MinecraftServer getServer() {
            return null;
        }
    }
}
