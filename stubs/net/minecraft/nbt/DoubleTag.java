// Stand-in for Minecraft's DoubleTag: an NBT double (type 6).
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
