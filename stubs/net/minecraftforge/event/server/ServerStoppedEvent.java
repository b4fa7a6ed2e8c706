// Stand-in for the host type net.minecraftforge.event.server.ServerStoppedEvent (skeleton).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent {
    public MinecraftServer getServer() {
        return null;
    }
}
