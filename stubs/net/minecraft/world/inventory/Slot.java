// Stand-in for Minecraft's Slot: one container slot shown at x,y in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    public int index;
    public int x;
    public int y;

    public Slot(Container container, int index, int x, int y) {
        this.container = container;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public Container container() {
        return this.container;
    }

    /** How many of this stack the slot holds at most. */
    protected int limit(ItemStack stack) {
        return Math.min(this.container.m_6893_(), stack.m_41741_());
    }

    public boolean m_6657_() {
        return !this.m_7993_().m_41619_();
    }

    public ItemStack m_7993_() {
        return this.container.m_8020_(this.index);
    }

    public void m_5852_(ItemStack stack) {
        this.container.m_6836_(this.index, stack);
        this.m_6654_();
    }

    public void m_6654_() {
        this.container.m_6596_();
    }

    public void m_142406_(Player player, ItemStack stack) {
        this.m_6654_();
    }
}
