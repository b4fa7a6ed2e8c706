// Stand-in for Forge's Dist: the physical side; this stand-in always has the client.
package net.minecraftforge.api.distmarker;


public enum Dist {
    CLIENT;
}
