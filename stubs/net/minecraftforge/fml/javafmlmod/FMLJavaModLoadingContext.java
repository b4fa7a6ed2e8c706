// Stand-in for the host type net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (skeleton).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    public static FMLJavaModLoadingContext get() {
        return null;
    }
    public IEventBus getModEventBus() {
        return null;
    }
}
