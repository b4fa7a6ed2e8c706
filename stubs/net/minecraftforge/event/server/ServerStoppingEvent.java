// Stand-in for the host type net.minecraftforge.event.server.ServerStoppingEvent (skeleton).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent {
    public MinecraftServer getServer() {
        return null;
    }
}
