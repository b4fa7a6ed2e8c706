/*
 * Turns an ArenaDefinition's validation errors into an ordered list of readable setup steps plus a
 * one-line summary. fromArenaDefinition returns early on READY, otherwise maps each error through
 * toHumanStep and drops errors it has no text for.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidationState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps arena validation errors to concrete next setup steps.
 */
public final class SetupGuideService {
    private SetupGuideService() {
    }

    /**
     * Convert readiness into actionable, human-friendly guidance.
     */
    public static SetupProgress fromArenaDefinition(final ArenaDefinition definition) {
        if (definition.validationState() == ArenaValidationState.READY) {
            return new SetupProgress(true, List.of(), "Arena READY");
        }

        // LinkedHashSet keeps first-seen order and drops duplicate steps. Example: errors
        // missing_core_marker, insufficient_player_spawns, missing_core_marker with
        // minParticipants 4 give two steps, and the summary becomes "Next: Place 1 Core marker".
        Set<String> steps = new LinkedHashSet<>();
        for (String error : definition.validationErrors()) {
            String step = toHumanStep(error, definition.minParticipants());
            if (step != null) {
                steps.add(step);
            }
        }

        List<String> orderedSteps = new ArrayList<>(steps);
        // If no error mapped to a step, ready is still false, the list is empty and the summary
        // falls back to a generic text.
        String compactSummary = orderedSteps.isEmpty()
                ? "Arena not ready"
                : "Next: " + orderedSteps.get(0);
        return new SetupProgress(false, List.copyOf(orderedSteps), compactSummary);
    }

    private static String toHumanStep(final String error, final int minParticipants) {
        return switch (error) {
            case "missing_core_marker" -> "Place 1 Core marker";
            case "missing_battle_zone_block" -> "Place 1 Battle Zone block";
            case "missing_lobby_zone_block" -> "Place 1 Lobby Zone block";
            case "missing_exit_zone_block" -> "Place 1 Exit Zone block";
            case "zone_overlap_battle_lobby" -> "Move Battle or Lobby block so zones do not overlap";
            case "zone_overlap_battle_exit" -> "Move Battle or Exit block so zones do not overlap";
            case "zone_overlap_lobby_exit" -> "Move Lobby or Exit block so zones do not overlap";
            case "insufficient_player_spawns" ->
                    "Add player spawns with /bre arena spawn add <arenaId> player <x y z> until >= " + minParticipants;
            case "missing_bot_spawn_marker" -> "Add bot spawns with /bre arena spawn add <arenaId> bot <x y z> (mob fill)";
            case "restore_mode_not_configured" -> "Configure restore mode";
            default -> {
                // Any multiple_*_markers code is echoed verbatim, e.g. multiple_lobby_markers
                // gives "Keep exactly one marker for multiple_lobby_markers"; every other unknown
                // code yields null and is dropped.
                if (error.startsWith("multiple_") && error.endsWith("_markers")) {
                    yield "Keep exactly one marker for " + error;
                }
                yield null;
            }
        };
    }

    /**
     * Setup progress summary.
     */
    public record SetupProgress(boolean ready, List<String> nextSteps, String compactSummary) {
    }
}
