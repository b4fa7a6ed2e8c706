// Stand-in for Forge's ItemStackHandler: an IItemHandler over a list of stacks, saved as "Items" and "Size".
package net.minecraftforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    private List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        this.stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    @Override
    public int getSlots() {
        return this.stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return this.stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        this.stacks.set(slot, stack);
        this.onContentsChanged(slot);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // This stub has no isItemValid check, while Forge's ItemStackHandler returns the stack
        // unchanged when isItemValid refuses it.
        ItemStack existing = this.stacks.get(slot);
        int limit = Math.min(this.getSlotLimit(slot), stack.m_41741_());
        if (!existing.m_41619_()) {
            if (!ItemStack.m_150942_(existing, stack)) {
                return stack;
            }
            limit -= existing.m_41613_();
        }
        if (limit <= 0) {
            return stack;
        }
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            if (existing.m_41619_()) {
                // This stub always stores a copy, while Forge's handler stores the given stack
                // itself when all of it fits.
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                this.stacks.set(slot, placed);
            } else {
                existing.m_41769_(moved);
            }
            this.onContentsChanged(slot);
        }
        if (moved == stack.m_41613_()) {
            return ItemStack.f_41583_;
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - moved);
        return rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = this.stacks.get(slot);
        if (amount <= 0 || existing.m_41619_()) {
            return ItemStack.f_41583_;
        }
        int taken = Math.min(amount, Math.min(existing.m_41613_(), existing.m_41741_()));
        // The result is always a copy here, while Forge returns the removed stack itself when
        // extraction empties the slot.
        ItemStack result = existing.m_41777_();
        result.m_41764_(taken);
        if (!simulate) {
            if (taken == existing.m_41613_()) {
                this.stacks.set(slot, ItemStack.f_41583_);
            } else {
                existing.m_41774_(taken);
            }
            this.onContentsChanged(slot);
        }
        return result;
    }

    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int slot = 0; slot < this.stacks.size(); slot++) {
            if (!this.stacks.get(slot).m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", slot);
                items.add(this.stacks.get(slot).save(itemTag));
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", items);
        tag.m_128405_("Size", this.stacks.size());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        int size = tag.m_128441_("Size") ? tag.m_128451_("Size") : this.stacks.size();
        this.stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
        for (Tag entry : tag.m_128437_("Items", 10)) {
            CompoundTag itemTag = (CompoundTag) entry;
            int slot = itemTag.m_128451_("Slot");
            if (slot >= 0 && slot < size) {
                this.stacks.set(slot, ItemStack.of(itemTag));
            }
        }
    }

    protected void onContentsChanged(int slot) {
        // Subclasses react to changes (the mod marks its block entity changed).
    }
}
