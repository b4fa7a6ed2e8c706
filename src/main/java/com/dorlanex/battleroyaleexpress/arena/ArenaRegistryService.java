/*
 * Provides static entry points over ArenaRegistrySavedData. upsertFromCore rescans a core block
 * entity through ArenaScanner and stores the result, and removeByCore deletes by the core's arena
 * id. Several lookups answer queries by core position or marker position, and revalidateAll
 * rechecks every stored arena at server start. Each lookup first filters by the dimension string
 * of the passed level, built the same way ArenaScanner writes dimensionId, and returns the first
 * match in registry insertion order.
 */
package com.dorlanex.battleroyaleexpress.arena;

import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ArenaRegistryService {
    private ArenaRegistryService() {
    }

    public static void upsertFromCore(ServerLevel level, BlockPos corePos) {
        // Core-triggered rescan flow: linked markers -> normalized arena definition -> registry persistence.
        if (!level.m_46805_(corePos)) {
            return;
        }
        BlockEntity coreEntity = level.m_7702_(corePos);
        if (!(coreEntity instanceof BattleRoyaleCoreBlockEntity core)) {
            return;
        }
        ArenaDefinition definition = ArenaScanner.scanAndValidate(level, corePos, core);
        ArenaRegistrySavedData.get(level).upsert(definition);
    }

    public static void removeByCore(ServerLevel level, BattleRoyaleCoreBlockEntity core) {
        // Unregister the arena linked to the given core.
        ArenaRegistrySavedData.get(level).remove(core.arenaId());
    }

    public static Optional<ArenaDefinition> findByCorePos(ServerLevel level, BlockPos corePos) {
        // Resolve core position to its registry definition in the same dimension.
        String dimensionId = level.m_46472_().m_135782_().toString();
        return ArenaRegistrySavedData.get(level).all()
                .stream()
                .filter(definition -> definition.dimensionId().equals(dimensionId))
                .filter(definition -> definition.corePos().equals(corePos))
                .findFirst();
    }

    public static Optional<ArenaDefinition> findByMarker(ServerLevel level, MarkerType markerType, BlockPos markerPos) {
        // Resolve arbitrary marker coordinates back to their owning arena snapshot.
        String dimensionId = level.m_46472_().m_135782_().toString();
        return ArenaRegistrySavedData.get(level).all()
                .stream()
                .filter(definition -> definition.dimensionId().equals(dimensionId))
                .filter(definition -> definition.markers().getOrDefault(markerType, List.of()).contains(markerPos))
                .findFirst();
    }

    public static Optional<BlockPos> findLinkedCorePos(ServerLevel level, BlockPos markerPos) {
        // Markers resolve to the core of the arena that contains them.
        return findAnyArenaContainingMarker(level, markerPos).map(ArenaDefinition::corePos);
    }

    public static Optional<ArenaDefinition> findAnyArenaContainingMarker(ServerLevel level, BlockPos markerPos) {
        // Reverse lookup of a non-core marker position to its arena in the same dimension.
        String dimensionId = level.m_46472_().m_135782_().toString();
        for (ArenaDefinition definition : ArenaRegistrySavedData.get(level).all()) {
            if (!definition.dimensionId().equals(dimensionId)) {
                continue;
            }
            for (MarkerType markerType : MarkerType.values()) {
                // CORE is skipped, so passing a core's own position finds nothing here;
                // findByCorePos covers that case.
                if (markerType == MarkerType.CORE) {
                    continue;
                }
                if (definition.markers().getOrDefault(markerType, List.of()).contains(markerPos)) {
                    return Optional.of(definition);
                }
            }
        }
        return Optional.empty();
    }

    public static void revalidateAll(ServerLevel overworld) {
        // Revalidation rebuilds arena state from currently loaded core block entities.
        ArenaRegistrySavedData registry = ArenaRegistrySavedData.get(overworld);
        // Iterates a copy because each pass upserts into the same registry map.
        for (ArenaDefinition definition : List.copyOf(registry.all())) {
            ResourceLocation dimensionLocation = ResourceLocation.m_135820_(definition.dimensionId());
            // A dimensionId that m_135820_ cannot parse yields null and marks the arena INVALID
            // with invalid_dimension_id.
            if (dimensionLocation == null) {
                registry.upsert(definition.withValidation(ArenaValidationState.INVALID, List.of("invalid_dimension_id")));
                continue;
            }

            ServerLevel level = overworld.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionLocation));
            // A missing dimension or failed m_46805_ check marks the arena INVALID without
            // rescanning, e.g. an arena whose core chunk is not available at server start gets
            // core_chunk_unavailable_on_revalidate.
            if (level == null || !level.m_46805_(definition.corePos())) {
                registry.upsert(definition.withValidation(ArenaValidationState.INVALID, List.of("core_chunk_unavailable_on_revalidate")));
                continue;
            }

            BlockEntity coreEntity = level.m_7702_(definition.corePos());
            if (!(coreEntity instanceof BattleRoyaleCoreBlockEntity)) {
                registry.upsert(definition.withValidation(ArenaValidationState.INVALID, List.of("core_missing_on_revalidate")));
                continue;
            }

            // When the core is present, a full rescan replaces the entry, so the validation state
            // comes from ArenaValidator rather than from the stored definition.
            upsertFromCore(level, definition.corePos());
        }
    }
}
