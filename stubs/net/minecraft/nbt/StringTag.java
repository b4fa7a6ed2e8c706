// Stand-in for the host type net.minecraft.nbt.StringTag (skeleton).
package net.minecraft.nbt;


public class StringTag implements Tag {
    public static StringTag m_129297_(String value) {
        return null;
    }
    public String m_7916_() { return ""; }
}
