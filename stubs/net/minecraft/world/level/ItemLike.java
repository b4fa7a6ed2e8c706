// Stand-in for Minecraft's ItemLike: anything that stands for an item (here only Item itself).
package net.minecraft.world.level;

public interface ItemLike {
}
