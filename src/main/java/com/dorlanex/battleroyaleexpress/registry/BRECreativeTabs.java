/*
 * Registers one creative tab, named main, whose title is a literal string and whose icon and only
 * listed item are the core block's item. The icon and contents are given as suppliers, so BREItems
 * entries are read only when the tab needs them, after item registration.
 */
package com.dorlanex.battleroyaleexpress.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class BRECreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "battleroyaleexpress");
    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_TABS.register("main", () -> CreativeModeTab
            .builder()
            .m_257941_(Component.m_237113_("BattleRoyale Express"))
            .m_257737_(() -> new ItemStack(BREItems.BATTLE_ROYALE_CORE.get()))
            .m_257501_((parameters, output) -> output.m_246326_(BREItems.BATTLE_ROYALE_CORE.get()))
            .m_257652_());

    private BRECreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        CREATIVE_TABS.register(modEventBus);
    }
}
