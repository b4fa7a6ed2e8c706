/*
 * Registers the mod's game test class when RegisterGameTestsEvent fires, logging one line before
 * the class is handed to the event.
 */
package com.dorlanex.battleroyaleexpress.test;

import com.dorlanex.battleroyaleexpress.BattleRoyaleExpress;

import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the MOD bus matters because Forge posts RegisterGameTestsEvent there, not on the
 * game bus.
 */
@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BREGameTestRegistration {
    private BREGameTestRegistration() {
    }

    @SubscribeEvent
    public static void onRegisterGameTests(RegisterGameTestsEvent event) {
        BattleRoyaleExpress.LOGGER.info("Registering BattleRoyaleExpress game tests");
        event.register(BREGameTests.class);
    }
}
