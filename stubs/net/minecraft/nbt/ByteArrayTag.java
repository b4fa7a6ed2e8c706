// Stand-in for Minecraft's ByteArrayTag: an NBT byte array (type 7).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.StringJoiner;

public record ByteArrayTag(byte[] value) implements Tag {
    @Override
    public byte getId() {
        return 7;
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayTag tag && Arrays.equals(tag.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[B;", "]");
        for (byte element : value) {
            // Elements end in a lower-case b here, whereas Minecraft writes byte array elements
            // with an upper-case B.
            joiner.add(element + "b");
        }
        return joiner.toString();
    }
}
