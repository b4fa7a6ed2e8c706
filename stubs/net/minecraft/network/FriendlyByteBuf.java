// Stand-in for the host type net.minecraft.network.FriendlyByteBuf (skeleton).
package net.minecraft.network;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    public BlockPos m_130135_() {
        return null;
    }
}
