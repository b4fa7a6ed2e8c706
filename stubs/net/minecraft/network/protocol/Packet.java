// Stand-in for the host type net.minecraft.network.protocol.Packet (skeleton).
package net.minecraft.network.protocol;


public interface Packet<T> {
}
