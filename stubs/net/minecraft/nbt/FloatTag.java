// Stand-in for Minecraft's FloatTag: an NBT float (type 5).
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
