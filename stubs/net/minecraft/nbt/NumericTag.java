// Stand-in for Minecraft's NumericTag: the NBT number types, readable as any Java number.
package net.minecraft.nbt;

interface NumericTag extends Tag {
    Number number();

    @Override
    default String m_7916_() {
        return String.valueOf(number());
    }

    @Override
    default Tag copy() {
        return this;
    }
}
