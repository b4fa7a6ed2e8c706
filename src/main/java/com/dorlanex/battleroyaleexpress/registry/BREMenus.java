/*
 * Registers two menu types, for the zone center and bot roster controls, through a
 * DeferredRegister in the battleroyaleexpress namespace. IForgeMenuType.create takes a factory
 * that also receives a buffer of extra data sent when the menu opens. Each referenced constructor
 * must therefore accept the window id, the inventory and that buffer.
 */
package com.dorlanex.battleroyaleexpress.registry;

import com.dorlanex.battleroyaleexpress.marker.BotRosterControlMenu;
import com.dorlanex.battleroyaleexpress.marker.ZoneCenterControlMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BREMenus {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "battleroyaleexpress");
    public static final RegistryObject<MenuType<ZoneCenterControlMenu>> ZONE_CENTER_CONTROL =
            MENUS.register("zone_center_control", () -> IForgeMenuType.create(ZoneCenterControlMenu::new));
    public static final RegistryObject<MenuType<BotRosterControlMenu>> BOT_ROSTER_CONTROL =
            MENUS.register("bot_roster_control", () -> IForgeMenuType.create(BotRosterControlMenu::new));

    private BREMenus() {
    }

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
