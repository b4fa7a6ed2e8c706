// Stand-in for Minecraft's Items: a few plain vanilla items, the block items and four spawn eggs, under minecraft: ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = block("air", Blocks.f_50016_);
    public static final Item f_42415_ = plain("diamond");
    public static final Item f_42406_ = plain("iron_ingot");
    /**
     * Oak planks, oak log, dirt and crafting table are plain items here, unlike vanilla where they
     * are block items, so using them on a block places nothing.
     */
    public static final Item f_42416_ = plain("oak_planks");
    public static final Item f_42410_ = plain("gold_ingot");
    public static final Item f_42398_ = plain("oak_log");
    public static final Item f_42594_ = plain("dirt");
    public static final Item f_42385_ = plain("stick");
    public static final Item f_42427_ = plain("crafting_table");

    static {
        block("stone", Blocks.STONE);
        block("bedrock", Blocks.BEDROCK);
        block("chest", Blocks.f_50087_);
        block("barrel", Blocks.f_50618_);
        block("barrier", Blocks.f_50375_);
        register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE, new Item.Properties()));
        register("skeleton_spawn_egg", new SpawnEggItem(EntityType.SKELETON, new Item.Properties()));
        register("creeper_spawn_egg", new SpawnEggItem(EntityType.CREEPER, new Item.Properties()));
        register("pig_spawn_egg", new SpawnEggItem(EntityType.PIG, new Item.Properties()));
    }

    private Items() {
    }

    private static Item plain(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
