// Stand-in for Minecraft's ByteTag: an NBT byte (type 1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
