/*
 * Registers block entity types for five of the mod's blocks under the battleroyaleexpress
 * namespace through a Forge DeferredRegister. Each type's supplier pairs a block entity
 * constructor with the matching block from BREBlocks. Nothing is built until Forge fires
 * registration, which happens only after register has attached the register to the mod event bus.
 * The block lookups inside the suppliers rely on Forge registering blocks before block entity
 * types.
 */
package com.dorlanex.battleroyaleexpress.registry;

import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BotRosterMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.LootMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.StartMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BREBlockEntities {
    /**
     * Declared first so that it exists before the static fields below call register on it during
     * class initialization.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "battleroyaleexpress");
    /**
     * The array lists the blocks this type may be attached to, here only the core block.
     */
    public static final RegistryObject<BlockEntityType<BattleRoyaleCoreBlockEntity>> BATTLE_ROYALE_CORE =
            BLOCK_ENTITIES.register("battle_royale_core",
                    () -> BlockEntityType.Builder.m_155273_(
                            BattleRoyaleCoreBlockEntity::new,
                            new Block[]{BREBlocks.BATTLE_ROYALE_CORE.get()}
                    ).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZoneCenterMarkerBlockEntity>> ZONE_CENTER_MARKER =
            BLOCK_ENTITIES.register("zone_center_marker",
                    () -> BlockEntityType.Builder.m_155273_(
                            ZoneCenterMarkerBlockEntity::new,
                            new Block[]{BREBlocks.ZONE_CENTER_MARKER.get()}
                    ).m_58966_(null));
    public static final RegistryObject<BlockEntityType<BotRosterMarkerBlockEntity>> BOT_ROSTER_MARKER =
            BLOCK_ENTITIES.register("bot_roster_marker",
                    () -> BlockEntityType.Builder.m_155273_(
                            BotRosterMarkerBlockEntity::new,
                            new Block[]{BREBlocks.BOT_ROSTER_MARKER.get()}
                    ).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LootMarkerBlockEntity>> LOOT_MARKER =
            BLOCK_ENTITIES.register("loot_marker",
                    () -> BlockEntityType.Builder.m_155273_(
                            LootMarkerBlockEntity::new,
                            new Block[]{BREBlocks.LOOT_MARKER.get()}
                    ).m_58966_(null));
    public static final RegistryObject<BlockEntityType<StartMarkerBlockEntity>> START_MARKER =
            BLOCK_ENTITIES.register("start_marker",
                    () -> BlockEntityType.Builder.m_155273_(
                            StartMarkerBlockEntity::new,
                            new Block[]{BREBlocks.START_MARKER.get()}
                    ).m_58966_(null));

    private BREBlockEntities() {
    }

    /**
     * Must run while the mod is set up; without it none of these RegistryObjects is filled, and
     * get() on them fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
