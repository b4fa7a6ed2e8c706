// Stand-in for Minecraft's ListTag: an NBT list (type 9) whose elements all have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();
    private byte elementType;

    public ListTag() {
    }

    ListTag(byte elementType) {
        this.elementType = elementType;
    }

    @Override
    public boolean add(Tag element) {
        add(size(), element);
        return true;
    }

    @Override
    public void add(int index, Tag element) {
        acceptType(element);
        elements.add(index, element);
    }

    @Override
    public Tag set(int index, Tag element) {
        acceptType(element);
        return elements.set(index, element);
    }

    /**
     * Emptying the list keeps the old element type here, whereas Minecraft resets it to 0 once the
     * last element is removed, so an emptied list is written with a different type byte.
     */
    @Override
    public Tag remove(int index) {
        return elements.remove(index);
    }

    @Override
    public Tag get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    // The NBT type id shared by the elements (0 while the list has never held one).
    public int getElementType() {
        return elementType;
    }

    private void acceptType(Tag element) {
        if (elements.isEmpty()) {
            elementType = element.getId();
        } else if (element.getId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getId() + " to list of " + elementType);
        }
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag(elementType);
        for (Tag element : elements) {
            copy.elements.add(element.copy());
        }
        return copy;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        for (Tag element : elements) {
            joiner.add(element.toString());
        }
        return joiner.toString();
    }
}
