/*
 * Menu behind the zone center marker's controls: a permitted player can change the terrain
 * snapshot radius, view snapshot info, and save or restore the arena's disk snapshot. On the
 * server it wraps the live ZoneCenterMarkerBlockEntity and exposes three computed data slots:
 * current radius, snapshot present, and saved radius. On the client it is built from a BlockPos
 * read from the buffer and backed by a plain SimpleContainerData. Button ids reaching m_6366_ pass
 * canConfigure and are then dispatched to action methods that use the block entity,
 * MatchRuntimeService's arena lock and ArenaDiskSnapshotService.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.registry.BREMenus;
import com.dorlanex.battleroyaleexpress.restore.ArenaDiskSnapshotService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class ZoneCenterControlMenu extends AbstractContainerMenu {
    /**
     * Button ids dispatched by m_6366_: 0-2 shrink the radius by 25, 5, 1; 3 shows info; 4 saves;
     * 5 restores; 6-8 grow it by 1, 5, 25; any other id is not handled.
     */
    public static final int ACTION_RADIUS_MINUS_25 = 0;
    public static final int ACTION_RADIUS_MINUS_5 = 1;
    public static final int ACTION_RADIUS_MINUS_1 = 2;
    public static final int ACTION_SHOW_INFO = 3;
    public static final int ACTION_SAVE_SNAPSHOT = 4;
    public static final int ACTION_RESTORE_SNAPSHOT = 5;
    public static final int ACTION_RADIUS_PLUS_1 = 6;
    public static final int ACTION_RADIUS_PLUS_5 = 7;
    public static final int ACTION_RADIUS_PLUS_25 = 8;

    /**
     * Indices into syncedData; DATA_SLOT_COUNT sizes both ContainerData variants.
     */
    private static final int DATA_SLOT_RADIUS = 0;
    private static final int DATA_SLOT_HAS_SNAPSHOT = 1;
    private static final int DATA_SLOT_SAVED_RADIUS = 2;
    private static final int DATA_SLOT_COUNT = 3;

    /**
     * Null on the client when no ZoneCenterMarkerBlockEntity was found at the received position;
     * adjustRadius, saveSnapshot, restoreSnapshot and canConfigure then refuse, while showInfo
     * falls back to syncedData.
     */
    @Nullable
    private final ZoneCenterMarkerBlockEntity zoneCenter;
    private final BlockPos zoneCenterPos;
    private final ContainerData syncedData;

    /**
     * Server-side constructor: slot values are computed on every read rather than stored, so they
     * follow the block entity and the snapshot store, and slots 1 and 2 each query
     * ArenaDiskSnapshotService anew.
     */
    public ZoneCenterControlMenu(final int containerId, final Inventory playerInventory, final ZoneCenterMarkerBlockEntity zoneCenter) {
        this(containerId, playerInventory, zoneCenter, zoneCenter.m_58899_(), new ContainerData() {
            @Override
            public int m_6413_(final int index) {
                if (index == DATA_SLOT_RADIUS) {
                    return zoneCenter.terrainSnapshotRadius();
                }
                if (index == DATA_SLOT_HAS_SNAPSHOT) {
                    // 1 when a saved snapshot exists for the linked arena, else 0; slot 2 reports
                    // its radius or 0, so only this flag tells a saved radius of 0 from no
                    // snapshot.
                    return snapshotRadius(zoneCenter).isPresent() ? 1 : 0;
                }
                if (index == DATA_SLOT_SAVED_RADIUS) {
                    return snapshotRadius(zoneCenter).orElse(0);
                }
                return 0;
            }

            // Writes are ignored; values come only from the block entity and the snapshot store.
            @Override
            public void m_8050_(final int index, final int value) {
            }

            @Override
            public int m_6499_() {
                return DATA_SLOT_COUNT;
            }
        });
    }

    /**
     * Client-side constructor: the buffer holds the zone center position, which is resolved
     * against the local level.
     */
    public ZoneCenterControlMenu(final int containerId, final Inventory playerInventory, final FriendlyByteBuf buffer) {
        this(containerId, playerInventory, readClientInit(playerInventory, buffer));
    }

    private ZoneCenterControlMenu(final int containerId, final Inventory playerInventory, final ClientInit clientInit) {
        this(containerId, playerInventory, clientInit.zoneCenter(), clientInit.zoneCenterPos(), new SimpleContainerData(DATA_SLOT_COUNT));
    }

    private ZoneCenterControlMenu(final int containerId, final Inventory playerInventory, @Nullable final ZoneCenterMarkerBlockEntity zoneCenter,
                                  final BlockPos zoneCenterPos, final ContainerData syncedData) {
        super(BREMenus.ZONE_CENTER_CONTROL.get(), containerId);
        this.zoneCenter = zoneCenter;
        this.zoneCenterPos = zoneCenterPos.m_7949_();
        this.syncedData = syncedData;

        m_38886_(syncedData, DATA_SLOT_COUNT);
        m_38884_(syncedData);
    }

    /**
     * On the server the menu stays usable only while a ZoneCenterMarkerBlockEntity remains at
     * zoneCenterPos and the player is within 8 blocks of its center. Example: an offset of 6, 0, 6
     * gives 36 + 0 + 36 = 72 > 64 and fails; when f_46443_ is true it always passes.
     */
    @Override
    public boolean m_6875_(final Player player) {
        if (player.m_9236_().f_46443_) {
            return true;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(this.zoneCenterPos);
        if (!(blockEntity instanceof ZoneCenterMarkerBlockEntity)) {
            return false;
        }
        double dx = player.m_20185_() - (this.zoneCenterPos.m_123341_() + 0.5D);
        double dy = player.m_20186_() - (this.zoneCenterPos.m_123342_() + 0.5D);
        double dz = player.m_20189_() - (this.zoneCenterPos.m_123343_() + 0.5D);
        return (dx * dx + dy * dy + dz * dz) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6366_(final Player player, final int buttonId) {
        // Only a ServerPlayer can trigger actions; a denied player gets battle_zone_edit_denied
        // and nothing runs.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (!canConfigure(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237113_("battle_zone_edit_denied"), true);
            return false;
        }

        boolean handled = switch (buttonId) {
            case ACTION_RADIUS_MINUS_25 -> this.adjustRadius(serverPlayer, -25);
            case ACTION_RADIUS_MINUS_5 -> this.adjustRadius(serverPlayer, -5);
            case ACTION_RADIUS_MINUS_1 -> this.adjustRadius(serverPlayer, -1);
            case ACTION_SHOW_INFO -> this.showInfo(serverPlayer);
            case ACTION_SAVE_SNAPSHOT -> this.saveSnapshot(serverPlayer);
            case ACTION_RESTORE_SNAPSHOT -> this.restoreSnapshot(serverPlayer);
            case ACTION_RADIUS_PLUS_1 -> this.adjustRadius(serverPlayer, 1);
            case ACTION_RADIUS_PLUS_5 -> this.adjustRadius(serverPlayer, 5);
            case ACTION_RADIUS_PLUS_25 -> this.adjustRadius(serverPlayer, 25);
            default -> false;
        };

        // m_38946_ runs only after a handled action, and adjustRadius counts as handled even when
        // the radius stayed the same.
        if (handled) {
            this.m_38946_();
        }
        return handled;
    }

    /**
     * These getters read syncedData: the SimpleContainerData slots on the client, the live
     * computed ones on the server.
     */
    public int terrainSnapshotRadius() {
        return this.syncedData.m_6413_(DATA_SLOT_RADIUS);
    }

    public boolean hasSavedSnapshot() {
        return this.syncedData.m_6413_(DATA_SLOT_HAS_SNAPSHOT) > 0;
    }

    /**
     * Returns 0 when no snapshot exists; use hasSavedSnapshot to tell that apart.
     */
    public int savedSnapshotRadius() {
        return this.syncedData.m_6413_(DATA_SLOT_SAVED_RADIUS);
    }

    /**
     * Asks setTerrainSnapshotRadius for previous + delta and reports the radius read back
     * afterwards. Example: radius 10 with delta -25 asks for -15, and the message shows whatever
     * radius the block entity then holds.
     */
    private boolean adjustRadius(final ServerPlayer player, final int delta) {
        if (this.zoneCenter == null) {
            player.m_5661_(Component.m_237113_("battle_zone_control_unavailable"), true);
            return false;
        }
        int previous = this.zoneCenter.terrainSnapshotRadius();
        boolean changed = this.zoneCenter.setTerrainSnapshotRadius(previous + delta);
        if (changed) {
            player.m_5661_(Component.m_237113_("snapshot_radius_set=" + this.zoneCenter.terrainSnapshotRadius()), true);
        } else {
            player.m_5661_(Component.m_237113_("snapshot_radius_unchanged=" + this.zoneCenter.terrainSnapshotRadius()), true);
        }
        return true;
    }

    private boolean showInfo(final ServerPlayer player) {
        // Uses the block entity directly when present, otherwise the synced slots; the message
        // shows the saved radius or "missing".
        int radius = this.zoneCenter != null ? this.zoneCenter.terrainSnapshotRadius() : this.terrainSnapshotRadius();
        boolean hasSnapshot = this.zoneCenter != null ? snapshotRadius(this.zoneCenter).isPresent() : this.hasSavedSnapshot();
        int savedRadius = this.zoneCenter != null ? snapshotRadius(this.zoneCenter).orElse(0) : this.savedSnapshotRadius();
        player.m_5661_(
                Component.m_237113_(
                        "snapshot_radius=" + radius
                                + " | saved_snapshot=" + (hasSnapshot ? savedRadius : "missing")
                                + " | buttons: save, restore, +/-"
                ),
                false
        );
        return true;
    }

    /**
     * Shares its preconditions with restoreSnapshot: a block entity, a ServerLevel, a linked arena
     * id and an arena not locked by a running match. The capture gets the zone center's m_58899_
     * value and the radius set at this moment.
     */
    private boolean saveSnapshot(final ServerPlayer player) {
        if (this.zoneCenter == null) {
            player.m_5661_(Component.m_237113_("battle_zone_control_unavailable"), true);
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        Optional<UUID> arenaIdOptional = this.zoneCenter.arenaId();
        if (arenaIdOptional.isEmpty()) {
            player.m_5661_(Component.m_237113_("battle_zone_not_linked_to_core"), true);
            return false;
        }

        UUID arenaId = arenaIdOptional.get();
        if (MatchRuntimeService.forServer(serverLevel.m_7654_()).isArenaLocked(arenaId)) {
            player.m_5661_(Component.m_237113_("arena_locked_during_match"), true);
            return false;
        }

        ArenaDiskSnapshotService.CaptureResult result = ArenaDiskSnapshotService.captureSnapshot(
                serverLevel,
                arenaId,
                this.zoneCenter.m_58899_(),
                this.zoneCenter.terrainSnapshotRadius()
        );
        player.m_5661_(Component.m_237113_(result.message()), false);
        return true;
    }

    private boolean restoreSnapshot(final ServerPlayer player) {
        if (this.zoneCenter == null) {
            player.m_5661_(Component.m_237113_("battle_zone_control_unavailable"), true);
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        Optional<UUID> arenaIdOptional = this.zoneCenter.arenaId();
        if (arenaIdOptional.isEmpty()) {
            player.m_5661_(Component.m_237113_("battle_zone_not_linked_to_core"), true);
            return false;
        }
        UUID arenaId = arenaIdOptional.get();
        if (MatchRuntimeService.forServer(serverLevel.m_7654_()).isArenaLocked(arenaId)) {
            player.m_5661_(Component.m_237113_("arena_locked_during_match"), true);
            return false;
        }

        // Restore is keyed only by arena id; no radius or position is passed.
        ArenaDiskSnapshotService.RestoreResult result = ArenaDiskSnapshotService.restoreSnapshot(serverLevel, arenaId);
        player.m_5661_(Component.m_237113_(result.message()), false);
        return true;
    }

    /**
     * A null block entity denies, m_20310_(2) allows, and otherwise the linked core's canEdit
     * decides; no core link, no m_58904_ value, or a non-core block at the core position each
     * deny.
     */
    private boolean canConfigure(final ServerPlayer player) {
        if (this.zoneCenter == null) {
            return false;
        }
        if (player.m_20310_(2)) {
            return true;
        }
        if (this.zoneCenter.corePos().isEmpty() || this.zoneCenter.m_58904_() == null) {
            return false;
        }
        BlockEntity blockEntity = this.zoneCenter.m_58904_().m_7702_(this.zoneCenter.corePos().get());
        if (blockEntity instanceof BattleRoyaleCoreBlockEntity core) {
            return core.canEdit(player);
        }
        return false;
    }

    @Nullable
    private static ZoneCenterMarkerBlockEntity resolveZoneCenter(final Inventory playerInventory, final BlockPos pos) {
        BlockEntity blockEntity = playerInventory.f_35978_.m_9236_().m_7702_(pos);
        if (blockEntity instanceof ZoneCenterMarkerBlockEntity zoneCenter) {
            return zoneCenter;
        }
        return null;
    }

    /**
     * Reads the position from the buffer and pairs it with the block entity found there, which may
     * be null.
     */
    private static ClientInit readClientInit(final Inventory playerInventory, final FriendlyByteBuf buffer) {
        BlockPos zoneCenterPos = buffer.m_130135_();
        return new ClientInit(resolveZoneCenter(playerInventory, zoneCenterPos), zoneCenterPos);
    }

    /**
     * Empty when the zone center's m_58904_ is not a ServerLevel or it has no arena id, so
     * client-side reads never reach ArenaDiskSnapshotService.
     */
    private static Optional<Integer> snapshotRadius(final ZoneCenterMarkerBlockEntity zoneCenter) {
        if (!(zoneCenter.m_58904_() instanceof ServerLevel serverLevel) || zoneCenter.arenaId().isEmpty()) {
            return Optional.empty();
        }
        return ArenaDiskSnapshotService.snapshotRadius(serverLevel, zoneCenter.arenaId().get());
    }

    /**
     * Carries the resolved block entity and its buffer position from the buffer constructor into
     * the data-slot constructor.
     */
    private record ClientInit(@Nullable ZoneCenterMarkerBlockEntity zoneCenter, BlockPos zoneCenterPos) {
    }
}
