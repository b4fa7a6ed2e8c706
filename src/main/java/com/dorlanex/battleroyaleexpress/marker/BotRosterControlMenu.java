/*
 * Backs a container screen for a bot roster marker block entity: its SLOT_COUNT item slots come
 * first, then 27 player inventory slots and 9 hotbar slots, and eight button ids adjust or report
 * the marker's bot target count. The server constructor reads the target live from the block
 * entity through a one-entry ContainerData. The client constructor reads a block position from the
 * packet buffer, looks up the block entity locally, and fills a SimpleContainerData that receives
 * the synced value. Button presses act only for server players who pass canConfigure, and a target
 * of zero or less means automatic.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BotRosterMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.registry.BREMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public final class BotRosterControlMenu extends AbstractContainerMenu {
    /**
     * Button ids matched in m_6366_; any other id is rejected there, so the sender and this switch
     * must agree on these numbers.
     */
    public static final int ACTION_TARGET_MINUS_20 = 0;
    public static final int ACTION_TARGET_MINUS_5 = 1;
    public static final int ACTION_TARGET_MINUS_1 = 2;
    public static final int ACTION_SHOW_INFO = 3;
    public static final int ACTION_SET_AUTO = 4;
    public static final int ACTION_TARGET_PLUS_1 = 5;
    public static final int ACTION_TARGET_PLUS_5 = 6;
    public static final int ACTION_TARGET_PLUS_20 = 7;

    /**
     * The menu syncs exactly one int, the bot target, at index 0; both constructors size their
     * data with DATA_SLOT_COUNT.
     */
    private static final int DATA_SLOT_TARGET_BOTS = 0;
    private static final int DATA_SLOT_COUNT = 1;

    /**
     * Null when no BotRosterMarkerBlockEntity stood at the position at construction; adjustTarget,
     * setAuto and canConfigure all treat null as unavailable.
     */
    @Nullable
    private final BotRosterMarkerBlockEntity rosterMarker;
    private final BlockPos rosterPos;
    private final ContainerData syncedData;

    /**
     * Server-side constructor: the anonymous ContainerData reads botTargetCount() on every get, so
     * changes made by adjustTarget or setAuto reach the next sync without any copy being kept
     * here.
     */
    public BotRosterControlMenu(int containerId, Inventory playerInventory, BotRosterMarkerBlockEntity rosterMarker) {
        this(containerId, playerInventory, rosterMarker, rosterMarker.m_58899_(), new ContainerData() {
            @Override
            public int m_6413_(int index) {
                if (index == DATA_SLOT_TARGET_BOTS) {
                    return rosterMarker.botTargetCount();
                }
                return 0;
            }

            @Override
            public void m_8050_(int index, int value) {
                // Server-authoritative data synchronization only.
            }

            @Override
            public int m_6499_() {
                return DATA_SLOT_COUNT;
            }
        });
    }

    /**
     * Client-side constructor: the buffer is read once, and the resulting ClientInit supplies both
     * the marker and its position to the private constructor.
     */
    public BotRosterControlMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        this(containerId, playerInventory, readClientInit(playerInventory, buffer));
    }

    private BotRosterControlMenu(int containerId, Inventory playerInventory, ClientInit clientInit) {
        // SimpleContainerData starts zeroed, so before the first sync targetBots() returns 0 and
        // the screen reads as auto mode.
        this(containerId, playerInventory, clientInit.rosterMarker(), clientInit.rosterPos(), new SimpleContainerData(DATA_SLOT_COUNT));
    }

    private BotRosterControlMenu(int containerId,
                                 Inventory playerInventory,
                                 @Nullable BotRosterMarkerBlockEntity rosterMarker,
                                 BlockPos rosterPos,
                                 ContainerData syncedData) {
        super(BREMenus.BOT_ROSTER_CONTROL.get(), containerId);
        this.rosterMarker = rosterMarker;
        this.rosterPos = rosterPos.m_7949_();
        this.syncedData = syncedData;
        m_38886_(syncedData, DATA_SLOT_COUNT);
        m_38884_(syncedData);

        // Without a block entity a blank handler of the same size is used, so the menu always has
        // SLOT_COUNT roster slots and slot indices line up with the other side.
        ItemStackHandler rosterInventory = rosterMarker != null
                ? rosterMarker.inventoryHandler()
                : new ItemStackHandler(BotRosterMarkerBlockEntity.SLOT_COUNT);
        // Roster slots must be added first: m_7648_ assumes indices 0 to SLOT_COUNT-1 are roster
        // slots and everything after belongs to the player.
        addRosterSlots(rosterInventory);
        addPlayerInventorySlots(playerInventory);
    }

    @Override
    public boolean m_6875_(Player player) {
        // On the client this check always passes; on the server the menu stays open only while a
        // roster block entity is still at rosterPos and the player is within 8 blocks of its
        // centre, e.g. an offset of (4,4,4) gives 48 and stays open, while (5,5,5) gives 75 and
        // closes.
        if (player.m_9236_().f_46443_) {
            return true;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(rosterPos);
        if (!(blockEntity instanceof BotRosterMarkerBlockEntity)) {
            return false;
        }
        double dx = player.m_20185_() - (rosterPos.m_123341_() + 0.5D);
        double dy = player.m_20186_() - (rosterPos.m_123342_() + 0.5D);
        double dz = player.m_20189_() - (rosterPos.m_123343_() + 0.5D);
        return dx * dx + dy * dy + dz * dz <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Out-of-range indices and empty slots yield an empty stack, so nothing moves.
        if (index < 0 || index >= this.f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack sourceStack = sourceSlot.m_7993_();
        // The copy is taken before the move call, because sourceStack is inspected afterwards for
        // what remains; the copy is what gets returned.
        ItemStack sourceStackCopy = sourceStack.m_41777_();

        int rosterSlots = BotRosterMarkerBlockEntity.SLOT_COUNT;
        int playerStart = rosterSlots;
        int playerEnd = this.f_38839_.size();

        // A stack from a roster slot goes into the player range [SLOT_COUNT, size), with the final
        // flag set to true; any other stack goes into the roster range [0, SLOT_COUNT); if the
        // move reports failure, an empty stack is returned and the slot is left as it was.
        if (index < rosterSlots) {
            if (!this.m_38903_(sourceStack, playerStart, playerEnd, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(sourceStack, 0, rosterSlots, false)) {
            return ItemStack.f_41583_;
        }

        if (sourceStack.m_41619_()) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }
        sourceSlot.m_142406_(player, sourceStack);
        return sourceStackCopy;
    }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Only server players are handled, so on the client every button press returns false.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }

        if (!canConfigure(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237113_("bot_roster_edit_denied"), true);
            return false;
        }

        // Every case except default returns true when it acts, so handled is false only for
        // unknown ids or a failed adjustment.
        boolean handled = switch (buttonId) {
            case ACTION_TARGET_MINUS_20 -> adjustTarget(serverPlayer, -20);
            case ACTION_TARGET_MINUS_5 -> adjustTarget(serverPlayer, -5);
            case ACTION_TARGET_MINUS_1 -> adjustTarget(serverPlayer, -1);
            case ACTION_SHOW_INFO -> showInfo(serverPlayer);
            case ACTION_SET_AUTO -> setAuto(serverPlayer);
            case ACTION_TARGET_PLUS_1 -> adjustTarget(serverPlayer, 1);
            case ACTION_TARGET_PLUS_5 -> adjustTarget(serverPlayer, 5);
            case ACTION_TARGET_PLUS_20 -> adjustTarget(serverPlayer, 20);
            default -> false;
        };

        // Only a handled press calls m_38946_, so denied or unknown presses leave the menu
        // untouched.
        if (handled) {
            m_38946_();
        }
        return handled;
    }

    /**
     * On the server this reads the block entity live; on the client it is the last value synced.
     */
    public int targetBots() {
        return this.syncedData.m_6413_(DATA_SLOT_TARGET_BOTS);
    }

    /**
     * Zero or negative counts as auto, the same rule targetLabel uses.
     */
    public boolean autoTargetMode() {
        return targetBots() <= 0;
    }

    private boolean adjustTarget(ServerPlayer player, int delta) {
        if (rosterMarker == null) {
            player.m_5661_(Component.m_237113_("bot_roster_control_unavailable"), true);
            return false;
        }
        // The raw sum is passed on and the message reads the count back afterwards, so it shows
        // whatever the block entity stored; e.g. a target of 3 with delta -5 sends -2, which
        // targetLabel would show as auto if kept.
        int next = rosterMarker.botTargetCount() + delta;
        rosterMarker.setBotTargetCount(next);
        player.m_5661_(Component.m_237113_("bot_target=" + targetLabel(rosterMarker.botTargetCount())), true);
        return true;
    }

    private boolean setAuto(ServerPlayer player) {
        if (rosterMarker == null) {
            player.m_5661_(Component.m_237113_("bot_roster_control_unavailable"), true);
            return false;
        }
        // Zero is the value that both targetLabel and autoTargetMode treat as auto.
        rosterMarker.setBotTargetCount(0);
        player.m_5661_(Component.m_237113_("bot_target=auto"), true);
        return true;
    }

    private boolean showInfo(ServerPlayer player) {
        // Falls back to the synced value when no block entity is attached.
        int target = rosterMarker != null ? rosterMarker.botTargetCount() : targetBots();
        player.m_5661_(
                Component.m_237113_(
                        "bot_target=" + targetLabel(target)
                                + " | roster_slots=9"
                ),
                false
        );
        return true;
    }

    /**
     * Checks run in order: no marker denies; a locked arena denies everyone, including players
     * passing m_20310_(2); passing m_20310_(2) then grants access without a core; otherwise the
     * marker's linked core must exist in the marker's level and its canEdit must accept the
     * player.
     */
    private boolean canConfigure(ServerPlayer player) {
        if (rosterMarker == null) {
            return false;
        }
        if (rosterMarker.arenaId().isPresent()
                && MatchRuntimeService.forServer(player.f_8924_).isArenaLocked(rosterMarker.arenaId().get())) {
            return false;
        }
        if (player.m_20310_(2)) {
            return true;
        }
        if (rosterMarker.corePos().isEmpty() || rosterMarker.m_58904_() == null) {
            return false;
        }
        BlockEntity coreEntity = rosterMarker.m_58904_().m_7702_(rosterMarker.corePos().get());
        if (coreEntity instanceof BattleRoyaleCoreBlockEntity core) {
            return core.canEdit(player);
        }
        return false;
    }

    /**
     * Lays the roster slots out in one row 18 pixels apart, e.g. slot 3 sits at x = 11 + 3*18 =
     * 65, y = 72.
     */
    private void addRosterSlots(ItemStackHandler rosterInventory, int startX, int y) {
        for (int slot = 0; slot < BotRosterMarkerBlockEntity.SLOT_COUNT; slot++) {
            m_38897_(new SlotItemHandler(rosterInventory, slot, startX + slot * 18, y));
        }
    }

    private void addRosterSlots(ItemStackHandler rosterInventory) {
        addRosterSlots(rosterInventory, 11, 72);
    }

    /**
     * Inventory indices 9 to 35 fill three rows starting at y 102, and the hotbar indices 0 to 8
     * sit at y 160; e.g. row 1, column 2 is index 20 at (47, 120).
     */
    private void addPlayerInventorySlots(Inventory playerInventory) {
        int invX = 11;
        int invY = 102;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(playerInventory, column + row * 9 + 9, invX + column * 18, invY + row * 18));
            }
        }

        int hotbarY = 160;
        for (int slot = 0; slot < 9; slot++) {
            m_38897_(new Slot(playerInventory, slot, invX + slot * 18, hotbarY));
        }
    }

    @Nullable
    private static BotRosterMarkerBlockEntity resolveRosterMarker(Inventory playerInventory, BlockPos pos) {
        BlockEntity blockEntity = playerInventory.f_35978_.m_9236_().m_7702_(pos);
        if (blockEntity instanceof BotRosterMarkerBlockEntity rosterMarker) {
            return rosterMarker;
        }
        return null;
    }

    private static ClientInit readClientInit(Inventory playerInventory, FriendlyByteBuf buffer) {
        // This is the position BotRosterMarkerBlock passes to NetworkHooks.openScreen.
        BlockPos rosterPos = buffer.m_130135_();
        return new ClientInit(resolveRosterMarker(playerInventory, rosterPos), rosterPos);
    }

    private static String targetLabel(int target) {
        return target <= 0 ? "auto" : Integer.toString(target);
    }

    /**
     * Bundles the marker and its position because a constructor must call this(...) first, so both
     * values have to come out of a single helper call.
     */
    private record ClientInit(@Nullable BotRosterMarkerBlockEntity rosterMarker, BlockPos rosterPos) {
    }
}
