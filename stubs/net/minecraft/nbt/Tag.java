// Stand-in for Minecraft's Tag: one NBT value; its id is the NBT type id (1..12).
package net.minecraft.nbt;

public interface Tag {
    public abstract String m_7916_();

    byte getId();

    Tag copy();
}
