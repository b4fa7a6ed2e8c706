// Stand-in for Minecraft's BlockGetter: a read-only view of blocks (Level implements it).
package net.minecraft.world.level;

public interface BlockGetter {
}
