/*
 * Keeps nine item slots of roster templates, a consume-eggs flag and a bot target count on a block
 * entity that also carries an arena link. The one ItemStackHandler is reached three ways: the
 * Forge ITEM_HANDLER capability, the menuContainer adapter, and the helper methods insertTemplate,
 * extractOneTemplate, stackSnapshot and summary. Content changes lead to the outer entity's
 * m_6596_, either through the handler's onContentsChanged or through the adapter's own calls.
 * m_183515_ and m_142466_ write and read the link, the inventory, the flag and the count under
 * fixed keys.
 */
package com.dorlanex.battleroyaleexpress.marker.blockentity;

import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BotRosterMarkerBlockEntity extends ArenaLinkedBlockEntity {
    /**
     * SLOT_COUNT bounds every slot loop in this class; the target count is clamped to MIN..MAX,
     * and the minimum 0 is shown as "auto" in summary.
     */
    public static final int SLOT_COUNT = 9;
    public static final int MIN_BOT_TARGET_COUNT = 0;
    public static final int MAX_BOT_TARGET_COUNT = 200;

    /**
     * Single store behind all three access paths; onContentsChanged forwards to the outer m_6596_,
     * so edits made through the handler or the capability also reach the block entity.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            BotRosterMarkerBlockEntity.this.m_6596_();
        }
    };
    /**
     * Adapts the handler to the vanilla Container interface for menus. It holds no stacks of its
     * own, so every read and write goes straight to inventory.
     */
    private final Container menuContainer = new Container() {
        @Override
        public int m_6643_() {
            return SLOT_COUNT;
        }

        // True only when m_41619_ holds for all nine slots; the loop stops at the first slot where
        // it does not.
        @Override
        public boolean m_7983_() {
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                if (!inventory.getStackInSlot(slot).m_41619_()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public net.minecraft.world.item.ItemStack m_8020_(int slot) {
            return inventory.getStackInSlot(slot);
        }

        // Really extracts (simulate is false) up to amount from the slot, and calls m_6596_ only
        // when something came out.
        @Override
        public net.minecraft.world.item.ItemStack m_7407_(int slot, int amount) {
            ItemStack extracted = inventory.extractItem(slot, amount, false);
            if (!extracted.m_41619_()) {
                m_6596_();
            }
            return extracted;
        }

        // Copies the stack before the slot is overwritten with f_41583_, so the returned stack
        // outlives the clearing; a slot that already passes m_41619_ returns f_41583_ with no
        // change.
        @Override
        public net.minecraft.world.item.ItemStack m_8016_(int slot) {
            ItemStack existing = inventory.getStackInSlot(slot);
            if (existing.m_41619_()) {
                return net.minecraft.world.item.ItemStack.f_41583_;
            }
            ItemStack extracted = existing.m_41777_();
            inventory.setStackInSlot(slot, net.minecraft.world.item.ItemStack.f_41583_);
            m_6596_();
            return extracted;
        }

        // Stores a copy, so later edits to the caller's stack do not alter the slot.
        @Override
        public void m_6836_(int slot, net.minecraft.world.item.ItemStack stack) {
            inventory.setStackInSlot(slot, stack.m_41777_());
            m_6596_();
        }

        // Forwards to the outer block entity, so the m_6596_ calls made inside this adapter land
        // on the entity.
        @Override
        public void m_6596_() {
            BotRosterMarkerBlockEntity.this.m_6596_();
        }

        // Returns false when m_58901_ holds; otherwise compares the squared distance from the
        // player to the block centre (pos + 0.5 on each axis) with 64. For example, 8.0 blocks
        // away on x gives 64 ≤ 64, true; 8.1 gives 65.61, false.
        @Override
        public boolean m_6542_(Player player) {
            if (BotRosterMarkerBlockEntity.this.m_58901_()) {
                return false;
            }
            double dx = player.m_20185_() - (BotRosterMarkerBlockEntity.this.f_58858_.m_123341_() + 0.5D);
            double dy = player.m_20186_() - (BotRosterMarkerBlockEntity.this.f_58858_.m_123342_() + 0.5D);
            double dz = player.m_20189_() - (BotRosterMarkerBlockEntity.this.f_58858_.m_123343_() + 0.5D);
            return dx * dx + dy * dy + dz * dz <= 64.0D;
        }

        // Writes f_41583_ into each slot, then makes a single m_6596_ call.
        @Override
        public void m_6211_() {
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                inventory.setStackInSlot(slot, net.minecraft.world.item.ItemStack.f_41583_);
            }
            m_6596_();
        }
    };

    /**
     * Not final: invalidateCaps invalidates it and reviveCaps replaces it with a fresh
     * LazyOptional over the same inventory.
     */
    private LazyOptional<IItemHandler> itemHandler = LazyOptional.of(() -> inventory);
    private boolean consumeEggs = false;
    private int botTargetCount = MIN_BOT_TARGET_COUNT;

    public BotRosterMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(BREBlockEntities.BOT_ROSTER_MARKER.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveArenaLink(tag);
        tag.m_128365_("Inventory", inventory.serializeNBT());
        tag.m_128379_("ConsumeEggs", consumeEggs);
        tag.m_128405_("BotTargetCount", botTargetCount);
    }

    /**
     * Inventory is deserialized only when its key passes the m_128441_ check, so otherwise the
     * slots keep their current contents. ConsumeEggs becomes false when absent, and BotTargetCount
     * is clamped: a stored 500 becomes 200 and -3 becomes 0.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadArenaLink(tag);
        if (tag.m_128441_("Inventory")) {
            inventory.deserializeNBT(tag.m_128469_("Inventory"));
        }
        consumeEggs = tag.m_128441_("ConsumeEggs") && tag.m_128471_("ConsumeEggs");
        botTargetCount = clampBotTargetCount(tag.m_128441_("BotTargetCount") ? tag.m_128451_("BotTargetCount") : MIN_BOT_TARGET_COUNT);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemHandler.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        itemHandler = LazyOptional.of(() -> inventory);
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Only ITEM_HANDLER is served here, with side ignored, so every side sees the same nine
        // slots.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Returns an immutable list of exactly nine copies, empty slots included, so callers cannot
     * change the inventory through it.
     */
    public List<ItemStack> stackSnapshot() {
        List<ItemStack> stacks = new ArrayList<>(SLOT_COUNT);
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            stacks.add(inventory.getStackInSlot(slot).m_41777_());
        }
        return List.copyOf(stacks);
    }

    /**
     * Works on a copy and offers it to slots 0 to 8 in order; the handler's own merging and stack
     * limits apply, and the loop stops once the remainder passes m_41619_. Returns what did not
     * fit, and the caller's stack is never touched.
     */
    public ItemStack insertTemplate(ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            remaining = inventory.insertItem(slot, remaining, false);
            if (remaining.m_41619_()) {
                break;
            }
        }
        return remaining;
    }

    /**
     * Scans from slot 8 down and removes one item from the highest slot that passes no m_41619_
     * check; returns f_41583_ if every slot is empty.
     */
    public ItemStack extractOneTemplate() {
        for (int slot = SLOT_COUNT - 1; slot >= 0; slot--) {
            ItemStack existing = inventory.getStackInSlot(slot);
            if (!existing.m_41619_()) {
                return inventory.extractItem(slot, 1, false);
            }
        }
        return net.minecraft.world.item.ItemStack.f_41583_;
    }

    /**
     * Totals item counts, not slots. With stacks of 3 and 2 and a target of 0 it returns
     * "roster_total=5 [<name> x3, <name> x2] target_bots=auto".
     */
    public String summary() {
        StringJoiner joiner = new StringJoiner(", ");
        int total = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.m_41619_()) {
                continue;
            }
            joiner.add(stack.m_41786_().getString() + " x" + stack.m_41613_());
            total += stack.m_41613_();
        }
        if (total == 0) {
            return "roster_empty target_bots=" + targetBotsLabel();
        }
        return "roster_total=" + total + " [" + joiner + "] target_bots=" + targetBotsLabel();
    }

    public boolean consumeEggs() {
        return consumeEggs;
    }

    public int botTargetCount() {
        return botTargetCount;
    }

    /**
     * Returns false and skips m_6596_ when the clamped value equals the current one; for example,
     * at 200, setting 250 clamps to 200 and returns false.
     */
    public boolean setBotTargetCount(int targetCount) {
        int clamped = clampBotTargetCount(targetCount);
        if (clamped == botTargetCount) {
            return false;
        }
        botTargetCount = clamped;
        m_6596_();
        return true;
    }

    public net.minecraft.world.Container menuContainer() {
        return menuContainer;
    }

    public ItemStackHandler inventoryHandler() {
        return inventory;
    }

    private static int clampBotTargetCount(int value) {
        return Math.max(MIN_BOT_TARGET_COUNT, Math.min(MAX_BOT_TARGET_COUNT, value));
    }

    /**
     * Every assignment goes through the clamp, so in practice only 0 reaches the "auto" branch.
     */
    private String targetBotsLabel() {
        if (botTargetCount <= 0) {
            return "auto";
        }
        return Integer.toString(botTargetCount);
    }
}
