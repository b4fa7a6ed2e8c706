// Stand-in for Minecraft's FriendlyByteBuf: a first-in first-out buffer of the values an open-screen call sends.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final Deque<Long> positions = new ArrayDeque<>();

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        positions.addLast(pos.m_121878_());
        return this;
    }

    public BlockPos m_130135_() {
        if (positions.isEmpty()) {
            throw new IndexOutOfBoundsException("No BlockPos left to read");
        }
        return BlockPos.m_122022_(positions.removeFirst());
    }
}
