// Stand-in for the host type net.minecraftforge.api.distmarker.Dist (skeleton).
package net.minecraftforge.api.distmarker;


public enum Dist {
    CLIENT;
}
