/*
 * Subscribes to the Forge event bus so that, when a server has stopped, that server is passed to
 * EnrollmentQueue.removeServer.
 */
package com.dorlanex.battleroyaleexpress.queue;

import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QueueRuntimeEvents {
    private QueueRuntimeEvents() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        EnrollmentQueue.removeServer(event.getServer());
    }
}
