// Stand-in for the host type net.minecraftforge.items.ItemStackHandler (skeleton).
package net.minecraftforge.items;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    public ItemStackHandler(int size) {
    }
    public ItemStack getStackInSlot(int slot) {
        return null;
    }
    public void setStackInSlot(int slot, ItemStack stack) {
    }
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return null;
    }
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return null;
    }
    public CompoundTag serializeNBT() {
        return null;
    }
    public void deserializeNBT(CompoundTag tag) {
    }
    protected void onContentsChanged(int slot) {
    }
    protected ItemStackHandler() {
    }
}
