// Stand-in for the host type net.minecraftforge.common.capabilities.Capability (skeleton).
package net.minecraftforge.common.capabilities;


public class Capability<T> {
}
