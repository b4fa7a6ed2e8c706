/*
 * Registers an item for each block in BREBlocks plus a standalone link tool, all in the
 * battleroyaleexpress namespace. The zone center, lobby, bot roster and exit markers get an
 * ArenaLinkedMarkerBlockItem tagged with their MarkerType, and the other seven blocks get a plain
 * BlockItem. Each supplier calls get() on its block only when Forge registers items, which comes
 * after blocks, and each item receives its own fresh Properties.
 */
package com.dorlanex.battleroyaleexpress.registry;

import com.dorlanex.battleroyaleexpress.marker.ArenaLinkToolItem;
import com.dorlanex.battleroyaleexpress.marker.ArenaLinkedMarkerBlockItem;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BREItems {
    /**
     * Declared before the item fields, because their initializers call register on it while the
     * class loads.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "battleroyaleexpress");
    public static final RegistryObject<Item> BATTLE_ROYALE_CORE =
            registerBlockItem("battle_royale_core", BREBlocks.BATTLE_ROYALE_CORE);
    public static final RegistryObject<Item> ARENA_BOUNDARY_MARKER =
            registerBlockItem("arena_boundary_marker", BREBlocks.ARENA_BOUNDARY_MARKER);
    public static final RegistryObject<Item> ZONE_CENTER_MARKER =
            registerLinkedBlockItem("zone_center_marker", BREBlocks.ZONE_CENTER_MARKER, MarkerType.ZONE_CENTER);
    public static final RegistryObject<Item> LOBBY_MARKER =
            registerLinkedBlockItem("lobby_marker", BREBlocks.LOBBY_MARKER, MarkerType.LOBBY);
    public static final RegistryObject<Item> BOT_ROSTER_MARKER =
            registerLinkedBlockItem("bot_roster_marker", BREBlocks.BOT_ROSTER_MARKER, MarkerType.BOT_ROSTER);
    public static final RegistryObject<Item> LOOT_MARKER =
            registerBlockItem("loot_marker", BREBlocks.LOOT_MARKER);
    public static final RegistryObject<Item> START_MARKER =
            registerBlockItem("start_marker", BREBlocks.START_MARKER);
    public static final RegistryObject<Item> EXIT_MARKER =
            registerLinkedBlockItem("exit_marker", BREBlocks.EXIT_MARKER, MarkerType.EXIT);
    public static final RegistryObject<Item> HOLDING_CAGE_MARKER =
            registerBlockItem("holding_cage_marker", BREBlocks.HOLDING_CAGE_MARKER);
    public static final RegistryObject<Item> PLAYER_SPAWN_MARKER =
            registerBlockItem("player_spawn_marker", BREBlocks.PLAYER_SPAWN_MARKER);
    public static final RegistryObject<Item> BOT_SPAWN_MARKER =
            registerBlockItem("bot_spawn_marker", BREBlocks.BOT_SPAWN_MARKER);
    /**
     * The link tool is tied to no block and is built as an ArenaLinkToolItem with its own adjusted
     * Properties.
     */
    public static final RegistryObject<Item> ARENA_LINK_TOOL =
            ITEMS.register("arena_link_tool", () -> new ArenaLinkToolItem(new Item.Properties().m_41487_(1)));

    private BREItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    private static RegistryObject<Item> registerBlockItem(String name, RegistryObject<Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Works like registerBlockItem but also passes the MarkerType that the linked item is built
     * with.
     */
    private static RegistryObject<Item> registerLinkedBlockItem(String name, RegistryObject<Block> block, MarkerType markerType) {
        return ITEMS.register(name, () -> new ArenaLinkedMarkerBlockItem(block.get(), markerType, new Item.Properties()));
    }
}
