/*
 * Serves as the entry point that Forge constructs for the mod id in BREConstants. The constructor
 * registers the block, item, block entity, menu and creative tab registries on the mod event bus,
 * then registers config and networking. It then attaches two listeners that only log. The common
 * setup listener goes on the mod bus and the server starting listener goes on the global Forge
 * bus, so they fire from two different event streams.
 */
package com.dorlanex.battleroyaleexpress;

import com.dorlanex.battleroyaleexpress.config.BREConfig;
import com.dorlanex.battleroyaleexpress.network.BRENetwork;
import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;
import com.dorlanex.battleroyaleexpress.registry.BREBlocks;
import com.dorlanex.battleroyaleexpress.registry.BRECreativeTabs;
import com.dorlanex.battleroyaleexpress.registry.BREItems;
import com.dorlanex.battleroyaleexpress.registry.BREMenus;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(BREConstants.MOD_ID)
public final class BattleRoyaleExpress {
    public static final Logger LOGGER = LogUtils.getLogger();

    public BattleRoyaleExpress() {
        // Mod bootstrap: register deferred registries and lifecycle listeners.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        BREBlocks.register(modEventBus);
        BREItems.register(modEventBus);
        BREBlockEntities.register(modEventBus);
        BREMenus.register(modEventBus);
        BRECreativeTabs.register(modEventBus);
        // Config and network register without the mod bus argument, unlike the five registry
        // classes above, which all take modEventBus.
        BREConfig.register();
        BRENetwork.register();

        modEventBus.addListener(this::onCommonSetup);
        // onServerStarting subscribes on MinecraftForge.EVENT_BUS rather than the mod bus, because
        // server lifecycle events such as ServerStartingEvent are posted there.
        MinecraftForge.EVENT_BUS.addListener(this::onServerStarting);

        LOGGER.info("{} bootstrap initialized", BREConstants.MOD_NAME);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("{} common setup complete", BREConstants.MOD_NAME);
    }

    private void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("{} server bootstrap complete", BREConstants.MOD_NAME);
    }
}
