/*
 * Forge event hooks that tie the isolation service to a player's connection and to server
 * shutdown. Login gives back any isolation still held. Logout either keeps the isolation or
 * restores it at once, depending on the match service's answer. Stopping restores everyone online
 * before dropping the server's service instance.
 */
package com.dorlanex.battleroyaleexpress.inventory;

import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InventoryIsolationEvents {
    private InventoryIsolationEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Restoring at login also picks up an isolation kept in the player's data at an earlier
        // logout. For a player with nothing held it returns notRestored.
        if (event.getEntity() instanceof ServerPlayer player) {
            InventoryIsolationService.forServer(player.f_8924_).restoreParticipant(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // When the match service takes the logout, the isolation is kept and restored later,
            // not at disconnect. It is kept in the player's data too, which outlives a server stop.
            if (MatchRuntimeService.forServer(player.f_8924_).handlePlayerLogout(player.f_8924_, player.m_20148_())) {
                InventoryIsolationService.forServer(player.f_8924_).keepInPlayerData(player);
                return;
            }
            // A logout the match service does not take is restored now, so the player leaves with
            // their original inventory.
            InventoryIsolationService.forServer(player.f_8924_).restoreParticipant(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        InventoryIsolationService isolationService = InventoryIsolationService.forServer(event.getServer());
        // Restoring must come before removeServer, because removal discards the in-memory
        // isolations.
        isolationService.restoreAllOnline(event.getServer());
        InventoryIsolationService.removeServer(event.getServer());
    }
}
