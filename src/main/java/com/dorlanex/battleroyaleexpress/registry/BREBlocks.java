/*
 * Registers the mod's eleven blocks with Forge through a DeferredRegister in the
 * battleroyaleexpress namespace. Each entry pairs a registry name with a no-argument block
 * constructor through the private register helper. The public register(IEventBus) attaches the
 * register to the mod event bus, so the entries are created during Forge's block registration.
 * BREItems and BREBlockEntities read these fields and reuse the same names.
 */
package com.dorlanex.battleroyaleexpress.registry;

import com.dorlanex.battleroyaleexpress.marker.ArenaBoundaryMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.BattleRoyaleCoreBlock;
import com.dorlanex.battleroyaleexpress.marker.BotRosterMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.BotSpawnMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.ExitMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.HoldingCageMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.LobbyMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.LootMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.PlayerSpawnMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.StartMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.ZoneCenterMarkerBlock;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BREBlocks {
    /**
     * Must stay above the fields below, because static initializers run top to bottom and a later
     * declaration would still be null when register is first called.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "battleroyaleexpress");
    public static final RegistryObject<Block> BATTLE_ROYALE_CORE =
            register("battle_royale_core", BattleRoyaleCoreBlock::new);
    public static final RegistryObject<Block> ARENA_BOUNDARY_MARKER =
            register("arena_boundary_marker", ArenaBoundaryMarkerBlock::new);
    public static final RegistryObject<Block> ZONE_CENTER_MARKER =
            register("zone_center_marker", ZoneCenterMarkerBlock::new);
    public static final RegistryObject<Block> LOBBY_MARKER =
            register("lobby_marker", LobbyMarkerBlock::new);
    public static final RegistryObject<Block> PLAYER_SPAWN_MARKER =
            register("player_spawn_marker", PlayerSpawnMarkerBlock::new);
    public static final RegistryObject<Block> BOT_SPAWN_MARKER =
            register("bot_spawn_marker", BotSpawnMarkerBlock::new);
    public static final RegistryObject<Block> BOT_ROSTER_MARKER =
            register("bot_roster_marker", BotRosterMarkerBlock::new);
    public static final RegistryObject<Block> LOOT_MARKER =
            register("loot_marker", LootMarkerBlock::new);
    public static final RegistryObject<Block> START_MARKER =
            register("start_marker", StartMarkerBlock::new);
    public static final RegistryObject<Block> EXIT_MARKER =
            register("exit_marker", ExitMarkerBlock::new);
    public static final RegistryObject<Block> HOLDING_CAGE_MARKER =
            register("holding_cage_marker", HoldingCageMarkerBlock::new);

    private BREBlocks() {
    }

    /**
     * Call this once during mod setup; the entries resolve only after it.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * Keeps each block's concrete type in the returned RegistryObject. The supplier runs only when
     * Forge registers blocks, not when the class loads.
     */
    private static <T extends Block> RegistryObject<T> register(String name, Supplier<T> supplier) {
        return BLOCKS.register(name, supplier);
    }
}
