// Stand-in for Minecraft's chest and barrel block entities: 27 slots saved under "Items".
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.f_50087_));
    public static final BlockEntityType<ChestBlockEntity> BARREL = new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.f_50618_));

    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(state.m_60713_(Blocks.f_50618_) ? BARREL : CHEST, pos, state);
    }

    @Override
    public int m_6643_() {
        return this.items.m_6643_();
    }

    @Override
    public boolean m_7983_() {
        return this.items.m_7983_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.items.m_8020_(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack taken = this.items.m_7407_(slot, amount);
        this.m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return this.items.m_8016_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.items.m_6836_(slot, stack);
        this.m_6596_();
    }

    /**
     * Only removal is checked here; Minecraft also requires that this block entity is still at its
     * position and that the player is within eight blocks.
     */
    @Override
    public boolean m_6542_(Player player) {
        return !this.m_58901_();
    }

    @Override
    public void m_6211_() {
        this.items.m_6211_();
        this.m_6596_();
    }

    /**
     * Items are read even when the tag names a loot table, whereas Minecraft reads them only when
     * there is none.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.items.m_6211_();
        for (Tag entry : tag.m_128437_("Items", 10)) {
            CompoundTag stackTag = (CompoundTag) entry;
            int slot = stackTag.getByte("Slot") & 255;
            if (slot < this.items.m_6643_()) {
                this.items.m_6836_(slot, ItemStack.of(stackTag));
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int slot = 0; slot < this.items.m_6643_(); slot++) {
            if (!this.items.m_8020_(slot).m_41619_()) {
                CompoundTag stackTag = new CompoundTag();
                stackTag.putByte("Slot", (byte) slot);
                list.add(this.items.m_8020_(slot).save(stackTag));
            }
        }
        tag.m_128365_("Items", list);
    }
}
