// Stand-in for the host type net.minecraftforge.registries.DeferredRegister (skeleton).
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    public static <T> DeferredRegister<T> create(ForgeRegistries.Registry<T> registry, String modid) {
        return null;
    }
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registries.Registry<T>> registryKey, String modid) {
        return null;
    }
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        return null;
    }
    public void register(IEventBus modEventBus) {
    }
}
