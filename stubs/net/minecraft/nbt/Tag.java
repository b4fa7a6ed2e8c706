// Stand-in for the host type net.minecraft.nbt.Tag (skeleton).
package net.minecraft.nbt;


public interface Tag {
    public abstract String m_7916_();
}
