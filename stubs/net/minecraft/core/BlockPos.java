// Stand-in for the host type net.minecraft.core.BlockPos (skeleton).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public BlockPos(int x, int y, int z) {
    }
    public int m_123341_() {
        return 0;
    }
    public int m_123342_() {
        return 0;
    }
    public int m_123343_() {
        return 0;
    }
    public BlockPos m_7949_() {
        return null;
    }
    public long m_121878_() {
        return 0;
    }
    public static BlockPos m_122022_(long packed) {
        return null;
    }
    public BlockPos m_6630_(int distance) {
        return null;
    }
    public BlockPos m_7494_() {
        return null;
    }
    public BlockPos m_7495_() {
        return null;
    }
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return null;
    }
    public double m_123331_(BlockPos other) {
        return 0.0D;
    }
    public double m_203193_(Vec3 point) {
        return 0.0D;
    }
    public String m_123344_() {
        return null;
    }
    public Vec3 m_252807_() {
        return null;
    }
    public static BlockPos m_274446_(Vec3 position) {
        return null;
    }
    protected BlockPos() {
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
        }
        public BlockPos.MutableBlockPos m_122178_(int x, int y, int z) {
            return null;
        }
    }
}
