// Stand-in for Minecraft's SimpleContainer: a fixed number of slots holding live stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    @Override
    public int m_6643_() {
        return this.items.size();
    }

    @Override
    public boolean m_7983_() {
        return this.items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // An out-of-range slot throws here, while Minecraft's SimpleContainer gives the empty
        // stack.
        return this.items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Bad slots and non-positive amounts are not checked, unlike Minecraft, which returns the
        // empty stack.
        ItemStack taken = this.items.get(slot).split(amount);
        if (this.items.get(slot).m_41619_()) {
            this.items.set(slot, ItemStack.f_41583_);
        }
        this.m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = this.items.get(slot);
        this.items.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        this.m_6596_();
    }

    @Override
    public void m_6596_() {
        // Nothing listens to a plain container.
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    @Override
    public void m_6211_() {
        Collections.fill(this.items, ItemStack.f_41583_);
        this.m_6596_();
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
