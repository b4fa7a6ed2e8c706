// Stand-in for Forge's DeferredRegister: entries recorded by name, created and registered by the loader in a fixed order.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Creative tabs registered through Registries.f_279569_, by id. */
    public static final Map<ResourceLocation, CreativeModeTab> CREATIVE_TABS = new LinkedHashMap<>();
    private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();
    private static boolean registered;

    private final ForgeRegistries.Registry<T> registry;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();

    private DeferredRegister(ForgeRegistries.Registry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ForgeRegistries.Registry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** Only the creative-tab registry key is known; its entries go to CREATIVE_TABS. */
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registries.Registry<T>> registryKey, String modid) {
        if (!registryKey.equals(Registries.f_279569_)) {
            throw new IllegalArgumentException("Unknown registry: " + registryKey);
        }
        return new DeferredRegister<>(null, modid);
    }

    /**
     * This stub accepts duplicate names and calls made after registration, while Forge's
     * DeferredRegister throws for both.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(this.modid, name));
        this.entries.add(new Entry<T>(new ResourceLocation(this.modid, name), supplier, object));
        return object;
    }

    public void register(IEventBus modEventBus) {
        // This stub ignores the bus, and the entries wait for registerAll, while Forge's version
        // adds a RegisterEvent listener to the bus.
        ATTACHED.add(this);
    }

    /** Registers every attached register's entries: blocks, items, block-entity types, menu types, entity types, then creative tabs. Once per JVM. */
    public static void registerAll() {
        if (registered) {
            return;
        }
        registered = true;
        List<ForgeRegistries.Registry<?>> order = new ArrayList<>(List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS,
                ForgeRegistries.BLOCK_ENTITY_TYPES, ForgeRegistries.MENU_TYPES, ForgeRegistries.ENTITY_TYPES));
        order.add(null);
        for (ForgeRegistries.Registry<?> target : order) {
            for (DeferredRegister<?> register : ATTACHED) {
                if (register.registry == target) {
                    register.registerEntries();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void registerEntries() {
        for (Entry<T> entry : this.entries) {
            T value = entry.supplier().get();
            if (this.registry != null) {
                this.registry.register(entry.id(), value);
            } else {
                CREATIVE_TABS.put(entry.id(), (CreativeModeTab) value);
            }
            ((RegistryObject<T>) entry.object()).value = value;
        }
    }

    private record Entry<T>(ResourceLocation id, Supplier<? extends T> supplier, RegistryObject<? extends T> object) {
    }
}
