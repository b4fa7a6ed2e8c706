// Stand-in for the host type net.minecraftforge.registries.ForgeRegistries (skeleton).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final ForgeRegistries.Registry<Block> BLOCKS = null;
    public static final ForgeRegistries.Registry<Item> ITEMS = null;
    public static final ForgeRegistries.Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = null;
    public static final ForgeRegistries.Registry<MenuType<?>> MENU_TYPES = null;
    public static final ForgeRegistries.Registry<EntityType<?>> ENTITY_TYPES = null;

    public interface Registry<V> {
        public abstract V getValue(ResourceLocation key);
        public abstract ResourceLocation getKey(V value);
    }
}
