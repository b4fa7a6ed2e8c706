// Stand-in for Minecraft's ShortTag: an NBT short (type 2).
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
