/*
 * Marker block tagged MarkerType.LOOT that also carries a LootMarkerBlockEntity, created fresh for
 * each position where the block is placed.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.marker.blockentity.LootMarkerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class LootMarkerBlock extends AbstractMarkerBlock implements EntityBlock {
    public LootMarkerBlock() {
        super(MarkerType.LOOT);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LootMarkerBlockEntity(pos, state);
    }
}
