/*
 * Hooks bot runtime into the Forge server lifecycle. It advances the per-server runtime service
 * once per tick, and on shutdown despawns its bots and drops the service.
 */
package com.dorlanex.battleroyaleexpress.bot;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BotRuntimeEvents {

    private BotRuntimeEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both START and END phases, so filtering to END runs the bot tick
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        BotRuntimeService.forServer(event.getServer()).tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        BotRuntimeService runtimeService = BotRuntimeService.forServer(event.getServer());
        // Bots are despawned through the server's service before that service is removed.
        runtimeService.despawnAll(event.getServer());
        BotRuntimeService.removeServer(event.getServer());
    }
}
