/*
 * Holds, per server, the original inventory and player state of each match participant while a
 * match replaces it, and gives that state back afterwards. isolateParticipants captures a snapshot
 * and then resets the player. restoreParticipant takes the isolation from memory, or from the copy
 * keepInPlayerData left in the player's persistent data, writes the snapshot back and merges
 * exportable match items through InventoryMergeService at the arena's exit. The arena-wide and
 * all-online restores loop over restoreParticipant, re-entering the same synchronized monitor.
 */
package com.dorlanex.battleroyaleexpress.inventory;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistrySavedData;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.queue.QueueState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class InventoryIsolationService {
    /**
     * Keeps one service per server object. The weak map lets an entry go once its server is
     * unreachable, and removeServer drops it at shutdown.
     */
    private static final Map<MinecraftServer, InventoryIsolationService> INSTANCES = new WeakHashMap<>();
    private static final String TAG_KEPT_ISOLATION = "breKeptIsolation";

    /**
     * Maps a player id to the arena and snapshot. It is held in memory only, so it is lost at a
     * server stop unless copied into player data first.
     */
    private final Map<UUID, ActiveIsolation> activeIsolations = new HashMap<>();

    private InventoryIsolationService() {
    }

    public static InventoryIsolationService forServer(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, ignored -> new InventoryIsolationService());
    }

    public static void removeServer(MinecraftServer server) {
        INSTANCES.remove(server);
    }

    public synchronized int isolateQueueParticipants(QueueState queueState, MinecraftServer server) {
        return isolateParticipants(queueState.arenaId(), queueState.participantIdsView(), server);
    }

    public synchronized int isolateParticipants(UUID arenaId, Set<UUID> participantIds, MinecraftServer server) {
        int isolatedCount = 0;
        for (UUID participantId : participantIds) {
            ServerPlayer player = server.m_6846_().m_11259_(participantId);
            // Offline participants are skipped and stay unisolated.
            if (player == null) {
                continue;
            }
            // An already isolated player is skipped, so a second call cannot replace the original
            // snapshot with the match inventory. Example: three ids, one offline and one already
            // isolated, give a return of 1.
            if (activeIsolations.containsKey(participantId)) {
                continue;
            }

            // The snapshot is taken before any of the resets below, so it holds the state the
            // player entered with.
            InventorySnapshot snapshot = InventorySnapshot.capture(player);

            player.m_150109_().m_6211_();
            player.f_36078_ = 0;
            player.f_36080_ = 0.0f;
            player.f_36079_ = 0;
            player.m_36324_().m_38705_(20);
            player.m_36324_().m_38717_(5.0f);
            player.m_36324_().m_150378_(0.0f);
            player.f_36095_.m_38946_();

            // The returned count covers only players isolated by this call.
            activeIsolations.put(participantId, new ActiveIsolation(arenaId, snapshot));
            isolatedCount++;
        }
        return isolatedCount;
    }

    public synchronized boolean isIsolated(UUID playerId) {
        return activeIsolations.containsKey(playerId);
    }

    /**
     * Copies the player's isolation into their own saved data. A player who leaves mid-match is
     * thus still given it back at their next login, even after a server stop.
     */
    public synchronized void keepInPlayerData(ServerPlayer player) {
        // Does nothing for a player without an in-memory isolation. The entry stays in the map, so
        // a relog in the same session still restores from memory.
        ActiveIsolation isolation = activeIsolations.get(player.m_20148_());
        if (isolation != null) {
            CompoundTag tag = isolation.snapshot().save();
            // ArenaId sits beside the snapshot keys in one compound. restoreParticipant only
            // accepts a kept compound that has this key.
            tag.m_128362_("ArenaId", isolation.arenaId());
            player.getPersistentData().m_128365_(TAG_KEPT_ISOLATION, tag);
        }
    }

    public synchronized RestoreResult restoreParticipant(ServerPlayer player) {
        // Removing first makes a second call return notRestored, so a player is never restored
        // twice. A copy kept in the player's data stands in for an isolation lost at a server stop.
        ActiveIsolation isolation = activeIsolations.remove(player.m_20148_());
        CompoundTag kept = player.getPersistentData().m_128469_(TAG_KEPT_ISOLATION);
        // The kept copy is removed even when the in-memory isolation is used, so it cannot restore
        // the player a second time later.
        player.getPersistentData().m_128473_(TAG_KEPT_ISOLATION);
        if (isolation == null && kept.m_128403_("ArenaId")) {
            isolation = new ActiveIsolation(kept.m_128342_("ArenaId"), InventorySnapshot.load(kept));
        }
        if (isolation == null) {
            return RestoreResult.notRestored();
        }

        // Keep the match inventory before the original one overwrites it, so exportables can be merged back.
        List<ItemStack> brInventory = captureCurrentBrInventory(player);
        isolation.snapshot().restoreTo(player);

        // The exit is resolved after the original inventory is back, and exportables that do not
        // fit in the inventory end up there.
        ExitTarget exitTarget = resolveExitTarget(player.f_8924_, isolation.arenaId(), player);
        InventoryMergeService.MergeResult mergeResult = InventoryMergeService.mergeExportables(player, exitTarget.level(), exitTarget.exitPos(), brInventory);
        return new RestoreResult(true, brInventory, mergeResult);
    }

    public synchronized int restoreParticipantsForArena(UUID arenaId, MinecraftServer server) {
        int restoredCount = 0;
        // Ids are collected into a list first, because restoreParticipant removes entries from the
        // map, which would break a live iteration over it.
        List<UUID> toRestore = activeIsolations.entrySet().stream()
                .filter(entry -> entry.getValue().arenaId().equals(arenaId))
                .map(Map.Entry::getKey)
                .toList();
        for (UUID playerId : toRestore) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            // Offline players stay isolated in memory until the login hook restores them.
            if (player == null) {
                continue;
            }
            if (restoreParticipant(player).restored()) {
                restoredCount++;
            }
        }
        return restoredCount;
    }

    public synchronized int restoreAllOnline(MinecraftServer server) {
        int restoredCount = 0;
        // Every online player is tried; those without an isolation return notRestored and are not
        // counted. In-memory isolations of offline players are left as they are.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (restoreParticipant(player).restored()) {
                restoredCount++;
            }
        }
        return restoredCount;
    }

    /**
     * Falls back to the player's own level and position when the arena is unknown, when it has no
     * exit markers, when its dimension id does not resolve, or when that level is not found.
     * Otherwise it uses the first exit marker.
     */
    private static ExitTarget resolveExitTarget(MinecraftServer server, java.util.UUID arenaId, ServerPlayer fallbackPlayer) {
        ServerLevel fallbackLevel = fallbackPlayer.m_284548_();
        BlockPos fallbackPos = fallbackPlayer.m_20183_();

        ArenaRegistrySavedData registry = ArenaRegistrySavedData.get(server.m_129783_());
        Optional<ArenaDefinition> definitionOptional = registry.find(arenaId);
        if (definitionOptional.isEmpty()) {
            return new ExitTarget(fallbackLevel, fallbackPos);
        }

        ArenaDefinition definition = definitionOptional.get();
        List<BlockPos> exitMarkers = definition.markers().getOrDefault(MarkerType.EXIT, List.of());
        if (exitMarkers.isEmpty()) {
            return new ExitTarget(fallbackLevel, fallbackPos);
        }

        ResourceLocation dimensionLocation = ResourceLocation.m_135820_(definition.dimensionId());
        if (dimensionLocation == null) {
            return new ExitTarget(fallbackLevel, fallbackPos);
        }

        ServerLevel targetLevel = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionLocation));
        if (targetLevel == null) {
            return new ExitTarget(fallbackLevel, fallbackPos);
        }

        return new ExitTarget(targetLevel, exitMarkers.get(0));
    }

    /**
     * Copies every non-empty stack from three inventory lists, in that order, into an immutable
     * list that the later restore cannot change.
     */
    private static List<ItemStack> captureCurrentBrInventory(ServerPlayer player) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_()) {
                stacks.add(stack.m_41777_());
            }
        }
        for (ItemStack stack : player.m_150109_().f_35975_) {
            if (!stack.m_41619_()) {
                stacks.add(stack.m_41777_());
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_()) {
                stacks.add(stack.m_41777_());
            }
        }
        return List.copyOf(stacks);
    }

    /**
     * The arena this isolation belongs to and the state to give back.
     */
    private record ActiveIsolation(java.util.UUID arenaId, InventorySnapshot snapshot) {
    }

    private record ExitTarget(ServerLevel level, BlockPos exitPos) {
    }

    public record RestoreResult(boolean restored,
                                List<ItemStack> brInventoryStacks,
                                InventoryMergeService.MergeResult mergeResult) {
        public RestoreResult {
            // The list is copied so a result cannot change after it is created. List.copyOf
            // rejects a null list or null elements.
            brInventoryStacks = List.copyOf(brInventoryStacks);
        }

        /**
         * Used when nothing was isolated: it holds no stacks and all counts are zero.
         */
        public static RestoreResult notRestored() {
            return new RestoreResult(false, List.of(), new InventoryMergeService.MergeResult(0, 0, 0, 0));
        }
    }
}
