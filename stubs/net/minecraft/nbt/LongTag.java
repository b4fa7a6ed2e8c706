// Stand-in for Minecraft's LongTag: an NBT long (type 4).
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
