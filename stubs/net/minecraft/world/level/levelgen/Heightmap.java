// Stand-in for Minecraft's Heightmap: only its kinds; the flat levels answer surface heights themselves.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES;
    }
}
