// Stand-in for the host type net.minecraftforge.event.server.ServerStartingEvent (skeleton).
package net.minecraftforge.event.server;


public class ServerStartingEvent {
}
