// Stand-in for Forge's SlotItemHandler: a menu slot backed by an IItemHandler slot.
package net.minecraftforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * This stub overrides neither mayPlace nor mayPickup, unlike Forge's SlotItemHandler, which asks
 * its handler first.
 */
public class SlotItemHandler extends Slot {
    private final IItemHandler handler;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(null, index, x, y);
        this.handler = handler;
    }

    @Override
    protected int limit(ItemStack stack) {
        return Math.min(this.handler.getSlotLimit(this.index), stack.m_41741_());
    }

    @Override
    public ItemStack m_7993_() {
        return this.handler.getStackInSlot(this.index);
    }

    @Override
    public void m_5852_(ItemStack stack) {
        this.handler.setStackInSlot(this.index, stack);
    }

    @Override
    public void m_6654_() {
        if (this.handler instanceof ItemStackHandler stackHandler) {
            stackHandler.onContentsChanged(this.index);
        }
    }
}
