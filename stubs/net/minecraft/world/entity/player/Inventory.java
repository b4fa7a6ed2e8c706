// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armour slots and 1 offhand slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = emptyList(36);
    public final List<ItemStack> f_35975_ = emptyList(4);
    public final List<ItemStack> f_35976_ = emptyList(1);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected() {
        return this.f_35974_.get(this.f_35977_);
    }

    public void setSelected(ItemStack stack) {
        this.f_35974_.set(this.f_35977_, stack);
    }

    public ListTag m_36026_(ListTag out) {
        save(out, this.f_35974_, 0);
        save(out, this.f_35975_, 100);
        save(out, this.f_35976_, 150);
        return out;
    }

    private static void save(ListTag out, List<ItemStack> stacks, int firstSlot) {
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).m_41619_()) {
                CompoundTag tag = new CompoundTag();
                tag.putByte("Slot", (byte) (firstSlot + i));
                out.add(stacks.get(i).save(tag));
            }
        }
    }

    public void m_36035_(ListTag in) {
        this.m_6211_();
        for (Tag entry : in) {
            CompoundTag tag = (CompoundTag) entry;
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.of(tag);
            if (slot < this.f_35974_.size()) {
                this.f_35974_.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + this.f_35975_.size()) {
                this.f_35975_.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + this.f_35976_.size()) {
                this.f_35976_.set(slot - 150, stack);
            }
        }
    }

    /** Adds the stack to matching main slots, then to empty ones; the stack shrinks by what went in. True when all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        // Minecraft tops up the selected slot and then the offhand before the other main slots;
        // this stub merges into main slots in index order and never uses the offhand.
        if (stack.m_41619_()) {
            return false;
        }
        for (ItemStack existing : this.f_35974_) {
            if (stack.m_41619_()) {
                break;
            }
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
                int move = Math.min(stack.m_41613_(), Math.min(existing.m_41741_(), this.m_6893_()) - existing.m_41613_());
                if (move > 0) {
                    existing.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < this.f_35974_.size() && !stack.m_41619_(); i++) {
            if (this.f_35974_.get(i).m_41619_()) {
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), this.m_6893_())));
                this.f_35974_.set(i, placed);
                stack.m_41774_(placed.m_41613_());
            }
        }
        return stack.m_41619_();
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 36) {
            return this.f_35974_;
        }
        return slot < 40 ? this.f_35975_ : this.f_35976_;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public boolean m_7983_() {
        for (int slot = 0; slot < this.m_6643_(); slot++) {
            if (!this.m_8020_(slot).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // A negative slot or one above 40 throws here, where Minecraft's inventory returns the
        // empty stack.
        return this.listFor(slot).get(indexIn(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack taken = this.m_8020_(slot).split(amount);
        if (this.m_8020_(slot).m_41619_()) {
            this.m_6836_(slot, ItemStack.f_41583_);
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = this.m_8020_(slot);
        this.m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.listFor(slot).set(indexIn(slot), stack);
    }

    @Override
    public void m_6596_() {
        // The player's inventory is read directly; there is nothing to flag.
    }

    @Override
    public boolean m_6542_(Player player) {
        // Minecraft checks instead that its owner is not removed and that the player is within 8
        // blocks, not which player asks.
        return player == this.f_35978_;
    }

    @Override
    public void m_6211_() {
        Collections.fill(this.f_35974_, ItemStack.f_41583_);
        Collections.fill(this.f_35975_, ItemStack.f_41583_);
        Collections.fill(this.f_35976_, ItemStack.f_41583_);
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(", ", "[", "]");
        for (int slot = 0; slot < this.m_6643_(); slot++) {
            if (!this.m_8020_(slot).m_41619_()) {
                joiner.add(slot + "=" + this.m_8020_(slot));
            }
        }
        return joiner.toString();
    }
}
