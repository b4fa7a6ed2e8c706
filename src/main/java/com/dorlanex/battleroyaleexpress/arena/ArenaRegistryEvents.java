/*
 * Subscribes to the server-started event on the Forge bus and, once the server is up, revalidates
 * every stored arena, starting from the overworld level.
 */
package com.dorlanex.battleroyaleexpress.arena;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The modid literal is kept equal to BREConstants.MOD_ID.
 */
@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArenaRegistryEvents {
    private ArenaRegistryEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Revalidate every stored arena against the cores present in the world.
        ArenaRegistryService.revalidateAll(event.getServer().m_129783_());
    }
}
