// Stand-in for Minecraft's LongArrayTag: an NBT long array (type 12).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Minecraft's LongArrayTag is also an editable list of LongTag, while this record only wraps an
 * array.
 */
public record LongArrayTag(long[] value) implements Tag {
    @Override
    public byte getId() {
        return 12;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(tag.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[L;", "]");
        for (long element : value) {
            joiner.add(element + "L");
        }
        return joiner.toString();
    }
}
