// Stand-in for Minecraft's AbstractContainerMenu: slots and synced ints, copied to the client's menu on broadcast.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    /** The client side's menu for this server menu (set when the screen opens), or null. */
    public AbstractContainerMenu clientCopy;
    private final MenuType<?> type;
    private final List<ContainerData> dataSlots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.type = type;
        this.f_38840_ = containerId;
    }

    public MenuType<?> type() {
        return this.type;
    }

    public List<ContainerData> dataSlots() {
        return this.dataSlots;
    }

    protected static void m_38886_(ContainerData data, int expectedCount) {
        if (data.m_6499_() < expectedCount) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + expectedCount);
        }
    }

    protected void m_38884_(ContainerData data) {
        this.dataSlots.add(data);
    }

    protected Slot m_38897_(Slot slot) {
        this.f_38839_.add(slot);
        return slot;
    }

    /** Moves the stack into slots [startIndex, endIndex): first onto matching stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int startIndex, int endIndex, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < endIndex - startIndex && !stack.m_41619_(); n++) {
                Slot slot = this.f_38839_.get(reverse ? endIndex - 1 - n : startIndex + n);
                ItemStack there = slot.m_7993_();
                int limit = slot.limit(stack);
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(there, stack) && there.m_41613_() < limit) {
                    int move = Math.min(stack.m_41613_(), limit - there.m_41613_());
                    there.m_41769_(move);
                    stack.m_41774_(move);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && there.m_41619_()) {
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(Math.min(stack.m_41613_(), limit));
                    stack.m_41774_(placed.m_41613_());
                    slot.m_5852_(placed);
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Sends the data slots and slot contents to the client's menu, when one is open. */
    public void m_38946_() {
        AbstractContainerMenu client = this.clientCopy;
        if (client == null) {
            return;
        }
        for (int i = 0; i < this.dataSlots.size() && i < client.dataSlots.size(); i++) {
            ContainerData from = this.dataSlots.get(i);
            ContainerData to = client.dataSlots.get(i);
            for (int index = 0; index < from.m_6499_() && index < to.m_6499_(); index++) {
                to.m_8050_(index, from.m_6413_(index));
            }
        }
        for (int i = 0; i < this.f_38839_.size() && i < client.f_38839_.size(); i++) {
            ItemStack stack = this.f_38839_.get(i).m_7993_();
            Slot to = client.f_38839_.get(i);
            ItemStack old = to.m_7993_();
            // A client slot over the same storage already shows the stack; others get a copy when it differs.
            if (old != stack && !(ItemStack.m_150942_(old, stack) && old.m_41613_() == stack.m_41613_())) {
                to.m_5852_(stack.m_41777_());
            }
        }
    }

    public boolean m_6875_(Player player) {
        return true;
    }

    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    public boolean m_6366_(Player player, int buttonId) {
        return false;
    }
}
