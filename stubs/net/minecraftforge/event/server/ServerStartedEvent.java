// Stand-in for the host type net.minecraftforge.event.server.ServerStartedEvent (skeleton).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent {
    public MinecraftServer getServer() {
        return null;
    }
}
