// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container filled once from a loot table and seed.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    private ResourceLocation lootTable;
    private long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void m_59626_(ResourceLocation lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** Rolls the assigned table into the free slots, once. */
    public void m_59640_(Player player) {
        if (this.lootTable == null) {
            return;
        }
        List<ItemStack> rolled = LootTable.TABLES.getOrDefault(this.lootTable, LootTable.f_79105_).roll(this.lootTableSeed);
        this.lootTable = null;
        // Stacks fill the free slots in order here, whereas Minecraft's loot fill spreads them
        // over shuffled empty slots and may split them.
        int slot = 0;
        for (ItemStack stack : rolled) {
            while (slot < this.m_6643_() && !this.m_8020_(slot).m_41619_()) {
                slot++;
            }
            if (slot >= this.m_6643_()) {
                break;
            }
            this.m_6836_(slot, stack);
        }
        this.m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.lootTable = tag.m_128441_("LootTable") ? ResourceLocation.m_135820_(tag.m_128461_("LootTable")) : null;
        this.lootTableSeed = tag.m_128454_("LootTableSeed");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.lootTable != null) {
            tag.m_128359_("LootTable", this.lootTable.toString());
            tag.m_128356_("LootTableSeed", this.lootTableSeed);
        }
    }
}
