/*
 * Base block entity that holds an optional link to an arena, as an arena UUID and a core position,
 * which subclasses read through Optional getters. Subclasses call saveArenaLink and loadArenaLink
 * from their own save and load code. Each field is written only when it is set and is read back as
 * null when its key is absent.
 */
package com.dorlanex.battleroyaleexpress.marker.blockentity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class ArenaLinkedBlockEntity extends BlockEntity {
    private static final String TAG_ARENA_ID = "ArenaId";
    private static final String TAG_CORE_POS = "CorePos";

    @Nullable
    private UUID arenaId;
    @Nullable
    private BlockPos corePos;

    protected ArenaLinkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Optional<UUID> arenaId() {
        return Optional.ofNullable(arenaId);
    }

    public Optional<BlockPos> corePos() {
        return Optional.ofNullable(corePos);
    }

    public void setArenaLink(@Nullable UUID arenaId, @Nullable BlockPos corePos) {
        this.arenaId = arenaId;
        // The stored value is the result of m_7949_ rather than the passed object, and a null
        // position passes through as null, which clears that half of the link.
        this.corePos = corePos == null ? null : corePos.m_7949_();
        m_6596_();
    }

    protected void saveArenaLink(CompoundTag tag) {
        if (arenaId != null) {
            tag.m_128362_(TAG_ARENA_ID, arenaId);
        }
        if (corePos != null) {
            // The position is saved as one long under CorePos and decoded with BlockPos.m_122022_
            // in loadArenaLink.
            tag.m_128356_(TAG_CORE_POS, corePos.m_121878_());
        }
    }

    protected void loadArenaLink(CompoundTag tag) {
        // Missing keys reset the fields to null, so loading a tag without a link drops any link
        // held before.
        arenaId = tag.m_128403_(TAG_ARENA_ID) ? tag.m_128342_(TAG_ARENA_ID) : null;
        corePos = tag.m_128441_(TAG_CORE_POS) ? BlockPos.m_122022_(tag.m_128454_(TAG_CORE_POS)) : null;
    }
}
