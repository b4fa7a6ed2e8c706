// Stand-in for the host type net.minecraft.nbt.ListTag (skeleton).
package net.minecraft.nbt;

import java.util.AbstractList;

public class ListTag extends AbstractList<Tag> implements Tag {
    public ListTag() {
    }
    public boolean add(Tag element) {
        return false;
    }
    public String m_7916_() { return ""; }
    public Tag get(int i) { return null; }
    public int size() { return 0; }
}
