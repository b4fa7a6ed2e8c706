// Stand-in for Forge's ForgeRegistries: in-memory id <-> object registries.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    public static final ForgeRegistries.Registry<Block> BLOCKS = new Registry<>("block");
    public static final ForgeRegistries.Registry<Item> ITEMS = new Registry<>("item");
    public static final ForgeRegistries.Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new Registry<>("block_entity_type");
    public static final ForgeRegistries.Registry<MenuType<?>> MENU_TYPES = new Registry<>("menu");
    public static final ForgeRegistries.Registry<EntityType<?>> ENTITY_TYPES = new Registry<>("entity_type");

    private ForgeRegistries() {
    }

    public static class Registry<V> {
        private final String name;
        private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

        public Registry(String name) {
            this.name = name;
        }

        public void register(ResourceLocation id, V value) {
            if (this.byId.containsKey(id) || this.byValue.containsKey(value)) {
                throw new IllegalStateException("Duplicate " + this.name + " registration: " + id);
            }
            this.byId.put(id, value);
            this.byValue.put(value, id);
        }

        /**
         * An unknown id gives null in this stub, while Forge's defaulted registries, such as
         * blocks and items, give their default value.
         */
        public V getValue(ResourceLocation key) {
            return this.byId.get(key);
        }

        public ResourceLocation getKey(V value) {
            return this.byValue.get(value);
        }

        public Collection<V> values() {
            return Collections.unmodifiableCollection(this.byId.values());
        }

        public Set<ResourceLocation> keys() {
            return Collections.unmodifiableSet(this.byId.keySet());
        }

        @Override
        public String toString() {
            return "Registry[" + this.name + "]";
        }
    }
}
