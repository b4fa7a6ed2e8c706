// Stand-in for the host type net.minecraftforge.items.SlotItemHandler (skeleton).
package net.minecraftforge.items;

import net.minecraft.world.inventory.Slot;

public class SlotItemHandler extends Slot {
    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
    }
    protected SlotItemHandler() {
    }
}
