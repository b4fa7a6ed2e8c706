/*
 * Keeps the lobby, exit and battle zones apart in the horizontal plane, treating each zone as a
 * circle around its marker. findPlacementConflict checks a newly placed lobby or exit marker
 * against the existing markers of the other zone types. It returns the first overlap as a
 * PlacementConflict holding both positions, both radii, the required and actual distance, and the
 * same error code that ArenaValidator reports. zonesOverlap2D is also called by the validator, so
 * both places apply one rule.
 */
package com.dorlanex.battleroyaleexpress.arena;

import com.dorlanex.battleroyaleexpress.marker.MarkerType;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class ArenaZonePlacementRules {
    private ArenaZonePlacementRules() {
    }

    /**
     * The battle zone is checked before the other zone, so when both overlap, the battle zone
     * conflict is the one reported. Placing any type other than LOBBY or EXIT never yields a
     * conflict.
     */
    public static Optional<PlacementConflict> findPlacementConflict(ArenaDefinition definition, MarkerType placedType, BlockPos placedPos) {
        return switch (placedType) {
            case LOBBY -> firstPresent(
                    findConflict(definition, placedType, placedPos, definition.lobbyZoneRadius(), MarkerType.ZONE_CENTER,
                            definition.markers().getOrDefault(MarkerType.ZONE_CENTER, List.of()), definition.battleZoneRadius(), "zone_overlap_battle_lobby"),
                    findConflict(definition, placedType, placedPos, definition.lobbyZoneRadius(), MarkerType.EXIT,
                            definition.markers().getOrDefault(MarkerType.EXIT, List.of()), definition.exitZoneRadius(), "zone_overlap_lobby_exit")
            );
            case EXIT -> firstPresent(
                    findConflict(definition, placedType, placedPos, definition.exitZoneRadius(), MarkerType.ZONE_CENTER,
                            definition.markers().getOrDefault(MarkerType.ZONE_CENTER, List.of()), definition.battleZoneRadius(), "zone_overlap_battle_exit"),
                    findConflict(definition, placedType, placedPos, definition.exitZoneRadius(), MarkerType.LOBBY,
                            definition.markers().getOrDefault(MarkerType.LOBBY, List.of()), definition.lobbyZoneRadius(), "zone_overlap_lobby_exit")
            );
            default -> Optional.empty();
        };
    }

    /**
     * Compares squared values to avoid a square root, and the long casts keep dx * dx from
     * overflowing int. Overlap requires a strictly smaller distance, so touching circles pass.
     * Example: a difference of 10 on one axis and 0 on the other, with radii 4 and 6, gives
     * distanceSquared 100 and minDistanceSquared 100, which is not an overlap.
     */
    public static boolean zonesOverlap2D(BlockPos centerA, int radiusA, BlockPos centerB, int radiusB) {
        long dx = (long) centerA.m_123341_() - centerB.m_123341_();
        long dz = (long) centerA.m_123343_() - centerB.m_123343_();
        long distanceSquared = dx * dx + dz * dz;
        long minDistance = (long) radiusA + radiusB;
        long minDistanceSquared = minDistance * minDistance;
        return distanceSquared < minDistanceSquared;
    }

    /**
     * Uses the same dx/dz differences as zonesOverlap2D, but returns the real distance for
     * reporting.
     */
    public static double horizontalDistance(BlockPos from, BlockPos to) {
        long dx = (long) from.m_123341_() - to.m_123341_();
        long dz = (long) from.m_123343_() - to.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Walks every existing position of the conflicting type and stops at the first one that
     * overlaps. The minimumDistance it reports is the plain int sum of the two radii.
     */
    private static Optional<PlacementConflict> findConflict(
            ArenaDefinition definition,
            MarkerType placedType,
            BlockPos placedPos,
            int placedRadius,
            MarkerType conflictingType,
            List<BlockPos> conflictingPositions,
            int conflictingRadius,
            String validationError) {
        for (BlockPos conflictingPos : conflictingPositions) {
            if (!zonesOverlap2D(placedPos, placedRadius, conflictingPos, conflictingRadius)) {
                continue;
            }

            // Computed only after an overlap is confirmed, so the square root is paid once per
            // reported conflict.
            double actualDistance = horizontalDistance(placedPos, conflictingPos);
            return Optional.of(new PlacementConflict(
                    definition.arenaId(),
                    placedType,
                    placedPos.m_7949_(),
                    placedRadius,
                    conflictingType,
                    conflictingPos.m_7949_(),
                    conflictingRadius,
                    placedRadius + conflictingRadius,
                    actualDistance,
                    validationError
            ));
        }

        return Optional.empty();
    }

    /**
     * Both findConflict calls are evaluated before this method runs. This method only chooses the
     * first non-empty result in argument order.
     */
    @SafeVarargs
    private static <T> Optional<T> firstPresent(Optional<T>... optionals) {
        for (Optional<T> optional : optionals) {
            if (optional.isPresent()) {
                return optional;
            }
        }

        return Optional.empty();
    }

    /**
     * Carries enough detail to explain a rejected placement: the required distance next to the
     * measured one, plus the shared validation code.
     */
    public record PlacementConflict(
            UUID arenaId,
            MarkerType placedType,
            BlockPos placedPos,
            int placedRadius,
            MarkerType conflictingType,
            BlockPos conflictingPos,
            int conflictingRadius,
            int minimumDistance,
            double actualDistance,
            String validationError
    ) {
    }
}
