/*
 * Builds an ArenaDefinition from a core block entity. It keeps the core's linked markers whose
 * blocks still match their expected type and prunes the rest from the core. It then merges the
 * core's command-set spawn markers, takes the battle radius from the first zone center, and runs
 * ArenaValidator. The validator's result is written both to the core via applyValidation and to
 * the returned definition.
 */
package com.dorlanex.battleroyaleexpress.arena;

import com.dorlanex.battleroyaleexpress.marker.MarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class ArenaScanner {
    /**
     * These are the fallback radii; ArenaDefinition.load also uses them when a saved tag lacks a
     * radius key.
     */
    static final int DEFAULT_BATTLE_ZONE_RADIUS = 500;
    static final int DEFAULT_LOBBY_ZONE_RADIUS = 5;
    static final int DEFAULT_EXIT_ZONE_RADIUS = 5;

    private ArenaScanner() {
    }

    public static ArenaDefinition scanAndValidate(ServerLevel level, BlockPos corePos, BattleRoyaleCoreBlockEntity core) {
        // Linked marker scan: core link map + command marker sets become a normalized arena definition.
        EnumMap<MarkerType, List<BlockPos>> markers = new EnumMap<>(MarkerType.class);
        // CORE holds exactly the scanned core position; CORE entries in the link map are skipped
        // below.
        markers.put(MarkerType.CORE, List.of(corePos.m_7949_()));

        List<BlockPos> staleMarkers = new ArrayList<>();
        for (Map.Entry<BlockPos, MarkerType> entry : core.linkedMarkers().entrySet()) {
            BlockPos markerPos = entry.getKey();
            MarkerType expectedType = entry.getValue();
            BlockState markerState = level.m_8055_(markerPos);
            // A link is stale when the block at its position is not a MarkerBlock or is a
            // MarkerBlock of another type, e.g. a linked ZONE_CENTER position that now holds a
            // PLAYER_SPAWN marker.
            if (!(markerState.m_60734_() instanceof MarkerBlock markerBlock) || markerBlock.markerType() != expectedType) {
                staleMarkers.add(markerPos);
                continue;
            }
            if (expectedType != MarkerType.CORE) {
                markers.computeIfAbsent(expectedType, ignored -> new ArrayList<>()).add(markerPos.m_7949_());
            }
        }

        if (!staleMarkers.isEmpty()) {
            // Pruning happens after the loop, not inside it, so the core's link map is not
            // modified while it is being iterated.
            core.pruneMarkers(staleMarkers);
        }

        appendCommandMarkers(core, markers, MarkerType.PLAYER_SPAWN);
        appendCommandMarkers(core, markers, MarkerType.BOT_SPAWN);

        // The radius is resolved after all markers are gathered, since it reads the ZONE_CENTER
        // list.
        int battleZoneRadius = resolveBattleZoneRadius(level, markers);
        // The draft's PARTIAL state and empty errors never reach callers; the report below
        // replaces them.
        ArenaDefinition draft = new ArenaDefinition(
                core.arenaId(),
                core.arenaName(),
                level.m_46472_().m_135782_().toString(),
                corePos,
                core.minParticipants(),
                core.maxParticipants(),
                core.allowMobFill(),
                core.restoreMode(),
                battleZoneRadius,
                DEFAULT_LOBBY_ZONE_RADIUS,
                DEFAULT_EXIT_ZONE_RADIUS,
                markers,
                ArenaValidationState.PARTIAL,
                List.of()
        );

        // Validate the scanned draft and store the result on the core as well.
        ArenaValidationReport report = ArenaValidator.validate(draft);
        core.applyValidation(report.state(), report.errors());
        return draft.withValidation(report.state(), report.errors());
    }

    private static void appendCommandMarkers(BattleRoyaleCoreBlockEntity core, Map<MarkerType, List<BlockPos>> markers, MarkerType markerType) {
        // Command-set markers from core storage are merged directly, skipping duplicates.
        List<BlockPos> commandPositions = core.commandMarkers(markerType);
        // Nothing is added, not even an empty list, when the core has no command positions of this
        // type.
        if (commandPositions.isEmpty()) {
            return;
        }
        List<BlockPos> merged = markers.computeIfAbsent(markerType, ignored -> new ArrayList<>());
        for (BlockPos position : commandPositions) {
            // The duplicate check uses BlockPos equality, so a command position that is also
            // linked through the core is kept once.
            if (!merged.contains(position)) {
                merged.add(position.m_7949_());
            }
        }
    }

    private static int resolveBattleZoneRadius(ServerLevel level, Map<MarkerType, List<BlockPos>> markers) {
        // Battle radius source of truth is ZONE_CENTER.initialRadius; fallback stays deterministic.
        List<BlockPos> zoneCenters = markers.getOrDefault(MarkerType.ZONE_CENTER, List.of());
        // The radius falls back to 500 when there is no zone center, its position fails m_46805_,
        // or the block entity there is not a ZoneCenterMarkerBlockEntity; only the first zone
        // center is ever read.
        if (zoneCenters.isEmpty()) {
            return DEFAULT_BATTLE_ZONE_RADIUS;
        }

        BlockPos zonePos = zoneCenters.get(0);
        if (!level.m_46805_(zonePos)) {
            return DEFAULT_BATTLE_ZONE_RADIUS;
        }
        if (!(level.m_7702_(zonePos) instanceof ZoneCenterMarkerBlockEntity zoneCenter)) {
            return DEFAULT_BATTLE_ZONE_RADIUS;
        }
        // The radius is clamped to at least 1, e.g. an initialRadius of 0 or -10 becomes 1.
        return Math.max(1, zoneCenter.initialRadius());
    }
}
