// Stand-in for Minecraft's IntArrayTag: an NBT int array (type 11).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Minecraft's IntArrayTag is also an editable list of IntTag, while this record only wraps an
 * array.
 */
public record IntArrayTag(int[] value) implements Tag {
    @Override
    public byte getId() {
        return 11;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(tag.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[I;", "]");
        for (int element : value) {
            joiner.add(String.valueOf(element));
        }
        return joiner.toString();
    }
}
