/*
 * Runs the console's gametest command once on a new world and checks its summary of 28 passed and
 * 6 failed. Each of the six expected failures must appear with the start of its message. Exactly
 * six output lines may have the "name: expected" form, so a new failure and a newly passing case
 * both break this test.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class GameTestsTest {
    @Test
    void gametestRunsAllAndOnlyTheSixRuleGapsFail() {
        String out = ConsoleRun.run(ConsoleRun.newWorld("gametest"), "gametest", "stop");
        assertTrue(out.contains("28 passed, 6 failed"), out);
        List<String> failures = List.of(
                "arena_ready_minimal: expected_arena_ready_got=",
                "arena_invalid_missing_boundary: expected_invalid_missing_boundary",
                "arena_invalid_missing_holding_cage: expected_invalid_missing_holding",
                "arena_invalid_missing_start_marker: expected_invalid_missing_start",
                "zone_placement_guard_blocks_exit_lobby_overlap: expected_exit_lobby_overlap_conflict",
                "zone_placement_guard_allows_exit_when_clear_of_lobby: expected_exit_clear_of_lobby");
        for (String failure : failures) {
            assertTrue(out.contains(failure), failure);
        }
        assertEquals(6, out.lines().filter(line -> line.matches("\\w+: expected.*")).count(), out);
    }
}
