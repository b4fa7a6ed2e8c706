/*
 * Registers client-side visuals during client setup. Two menu types are bound to their control
 * screens. The same beacon assembly renderer is bound to three block entity types, and each gets
 * the model part it should draw.
 */
package com.dorlanex.battleroyaleexpress.client;

import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;
import com.dorlanex.battleroyaleexpress.client.beacon.BeaconAssemblyBlockEntityRenderer;
import com.dorlanex.battleroyaleexpress.client.screen.BotRosterControlScreen;
import com.dorlanex.battleroyaleexpress.client.screen.ZoneCenterControlScreen;
import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;
import com.dorlanex.battleroyaleexpress.registry.BREMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BREClientEvents {

    private BREClientEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup runs off the main thread, so the registrations are queued with enqueueWork
        // to run on the main thread.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(BREMenus.ZONE_CENTER_CONTROL.get(), ZoneCenterControlScreen::new);
            MenuScreens.m_96206_(BREMenus.BOT_ROSTER_CONTROL.get(), BotRosterControlScreen::new);
            // One renderer class serves all three block entities; the part passed in picks which
            // mesh triangles are drawn and whether a status screen appears.
            BlockEntityRenderers.m_173590_(
                    BREBlockEntities.BATTLE_ROYALE_CORE.get(),
                    context -> new BeaconAssemblyBlockEntityRenderer<>(context, BeaconAssemblyPart.CORE));
            BlockEntityRenderers.m_173590_(
                    BREBlockEntities.ZONE_CENTER_MARKER.get(),
                    context -> new BeaconAssemblyBlockEntityRenderer<>(context, BeaconAssemblyPart.ZONE_CENTER));
            BlockEntityRenderers.m_173590_(
                    BREBlockEntities.BOT_ROSTER_MARKER.get(),
                    context -> new BeaconAssemblyBlockEntityRenderer<>(context, BeaconAssemblyPart.BOT_ROSTER));
        });
    }
}
