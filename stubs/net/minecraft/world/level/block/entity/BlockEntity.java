// Stand-in for Minecraft's BlockEntity: per-position data of a block, saved to and loaded from a CompoundTag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected BlockPos f_58858_;
    private final BlockState state;
    private Level level;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.state = state;
    }

    public void attachTo(Level level) {
        this.level = level;
        this.removed = false;
    }

    public void markRemoved() {
        this.removed = true;
    }

    public BlockEntityType<?> type() {
        return this.type;
    }

    public BlockPos m_58899_() {
        return this.f_58858_;
    }

    /** The block state; while attached it follows the level's state at this position (e.g. a new FACING). */
    public BlockState m_58900_() {
        if (this.level != null && !this.removed) {
            BlockState live = this.level.m_8055_(this.f_58858_);
            if (live != null && live.m_60734_() == this.state.m_60734_()) {
                return live;
            }
        }
        return this.state;
    }

    public Level m_58904_() {
        return this.level;
    }

    public boolean m_58901_() {
        return this.removed;
    }

    public void m_6596_() {
        // Nothing to flag: the level saves every block entity's tag when the server saves.
    }

    public CompoundTag m_187480_() {
        CompoundTag tag = this.m_187482_();
        tag.m_128359_("id", String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(this.type)));
        tag.m_128405_("x", this.f_58858_.m_123341_());
        tag.m_128405_("y", this.f_58858_.m_123342_());
        tag.m_128405_("z", this.f_58858_.m_123343_());
        return tag;
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public void m_142466_(CompoundTag tag) {
        // The base block entity keeps no data of its own.
    }

    protected void m_183515_(CompoundTag tag) {
        // The base block entity keeps no data of its own.
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    public Packet<?> m_58483_() {
        return null;
    }

    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    public void invalidateCaps() {
        // No capabilities of its own to invalidate.
    }

    public void reviveCaps() {
        // No capabilities of its own to revive.
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }

    @Override
    public String toString() {
        return this.type + "@" + this.f_58858_;
    }
}
