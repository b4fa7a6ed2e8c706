/*
 * Checks an arena definition and returns a report holding error codes and a READY, PARTIAL or
 * INVALID state. Marker counts are checked first, then the restore mode, then whether the battle,
 * lobby and exit zones overlap pairwise, using the same overlap test as ArenaZonePlacementRules.
 * Wrong marker counts and overlaps make the report INVALID, while a missing restore mode on its
 * own only makes it PARTIAL.
 */
package com.dorlanex.battleroyaleexpress.arena;

import com.dorlanex.battleroyaleexpress.marker.MarkerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class ArenaValidator {
    private ArenaValidator() {
    }

    public static ArenaValidationReport validate(ArenaDefinition definition) {
        List<String> errors = new ArrayList<>();
        // Tracks blocking errors apart from the errors list, because the restore mode error is
        // recorded without setting this flag.
        boolean invalid = false;

        // Uses |= rather than || so that every check still runs and records its own error after an
        // earlier one has failed.
        invalid |= requireExactlyOne(definition, MarkerType.CORE, "missing_core_marker", errors);
        invalid |= requireExactlyOne(definition, MarkerType.ZONE_CENTER, "missing_battle_zone_block", errors);
        invalid |= requireExactlyOne(definition, MarkerType.LOBBY, "missing_lobby_zone_block", errors);
        invalid |= requireExactlyOne(definition, MarkerType.EXIT, "missing_exit_zone_block", errors);

        if (definition.restoreMode() == null || definition.restoreMode().isBlank()) {
            errors.add("restore_mode_not_configured");
        }

        // Overlap checks use only the first marker of each type, so any duplicates beyond the
        // first are not compared, though a duplicate has already made the report INVALID.
        Optional<BlockPos> battleCenter = firstMarker(definition, MarkerType.ZONE_CENTER);
        Optional<BlockPos> lobbyCenter = firstMarker(definition, MarkerType.LOBBY);
        Optional<BlockPos> exitCenter = firstMarker(definition, MarkerType.EXIT);
        if (battleCenter.isPresent() && lobbyCenter.isPresent()
                && ArenaZonePlacementRules.zonesOverlap2D(
                battleCenter.get(), definition.battleZoneRadius(),
                lobbyCenter.get(), definition.lobbyZoneRadius())) {
            errors.add("zone_overlap_battle_lobby");
            invalid = true;
        }
        if (battleCenter.isPresent() && exitCenter.isPresent()
                && ArenaZonePlacementRules.zonesOverlap2D(
                battleCenter.get(), definition.battleZoneRadius(),
                exitCenter.get(), definition.exitZoneRadius())) {
            errors.add("zone_overlap_battle_exit");
            invalid = true;
        }
        if (lobbyCenter.isPresent() && exitCenter.isPresent()
                && ArenaZonePlacementRules.zonesOverlap2D(
                lobbyCenter.get(), definition.lobbyZoneRadius(),
                exitCenter.get(), definition.exitZoneRadius())) {
            errors.add("zone_overlap_lobby_exit");
            invalid = true;
        }

        if (errors.isEmpty()) {
            return new ArenaValidationReport(ArenaValidationState.READY, List.of());
        }

        // Example: every marker is present once and no zones overlap, but the restore mode is
        // blank, so errors holds one entry, invalid is false, and the result is PARTIAL.
        return new ArenaValidationReport(invalid ? ArenaValidationState.INVALID : ArenaValidationState.PARTIAL, List.copyOf(errors));
    }

    /**
     * Returns true when the count is anything other than one. A count of zero records the caller's
     * code, and a duplicate builds its code from the marker id as "multiple_" + id + "_markers".
     */
    private static boolean requireExactlyOne(ArenaDefinition definition, MarkerType markerType, String missingError, List<String> errors) {
        int count = definition.markerCount(markerType);
        if (count == 0) {
            errors.add(missingError);
            return true;
        }
        if (count > 1) {
            errors.add("multiple_" + markerType.id() + "_markers");
            return true;
        }

        return false;
    }

    private static Optional<BlockPos> firstMarker(ArenaDefinition definition, MarkerType markerType) {
        // A marker type that is absent from the map is treated as an empty list rather than null.
        List<BlockPos> markers = definition.markers().getOrDefault(markerType, List.of());
        if (markers.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(markers.get(0));
    }
}
