/*
 * Marks an arena start position and stores nothing beyond the arena link, which m_183515_ writes
 * and m_142466_ reads through the base helpers.
 */
package com.dorlanex.battleroyaleexpress.marker.blockentity;

import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public final class StartMarkerBlockEntity extends ArenaLinkedBlockEntity {
    public StartMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(BREBlockEntities.START_MARKER.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveArenaLink(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadArenaLink(tag);
    }
}
