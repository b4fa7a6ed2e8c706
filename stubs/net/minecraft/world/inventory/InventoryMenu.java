// Stand-in for Minecraft's InventoryMenu: the menu of a player's own inventory (one slot per inventory slot).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            this.m_38897_(new Slot(inventory, slot, 8 + (slot % 9) * 18, 84 + (slot / 9) * 18));
        }
    }
}
