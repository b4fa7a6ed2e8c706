/*
 * Drives arena setup end to end through scripted console sessions and checks the printed text.
 * Each test hands console lines (join, give, place, tp, select, use, break, /bre commands, and
 * block or info queries) to ConsoleRun.run on a world folder from ConsoleRun.newWorld. It then
 * matches strings or regexes in the captured output. The helpers build give lines, prepend the
 * READY_ARENA script, pull an arena UUID out of output and filter lines by prefix. Tests that
 * reuse one folder across two runs rely on the first run's stop saving the arena and the next run
 * loading it.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ArenaSetupTest {
    /**
     * Namespace of the mod's items and blocks as they appear in give commands and in block and
     * slot output.
     */
    private static final String MOD = "battleroyaleexpress:";
    /** Alice places a core at 10 64 10, then the kit's lobby and exit 590 and 610 blocks from the zone center. */
    private static final String[] READY_ARENA = {"join Alice", "give Alice " + MOD + "battle_royale_core",
        "place Alice 10 64 10", "tp Alice 600 64 0", "select Alice 1", "place Alice 600 64 10", "select Alice 2",
        "place Alice 620 64 10", "tp Alice 10 64 20"};

    /**
     * Builds a give line for Alice with one mod item id and no count.
     */
    private static String give(String item) {
        return "give Alice " + MOD + item;
    }

    /**
     * Setup lines run first, in order, then the test's own lines, all in one server session.
     * READY_ARENA carries no stop, so callers must end their own lines with one.
     */
    private static String run(Path world, String[] setup, String... lines) {
        return ConsoleRun.run(world, Stream.concat(Stream.of(setup), Stream.of(lines)).toArray(String[]::new));
    }

    /**
     * Takes the first run of 36 hex digits and dashes after "arena=", which is the UUID form.
     * Short names such as arena=arena-1a2b3c4d never match, because the r after the first a is not
     * a hex digit. Fails with the whole output when no id appears.
     */
    private static String arenaId(String out) {
        Matcher matcher = Pattern.compile("arena=([0-9a-f-]{36})").matcher(out);
        assertTrue(matcher.find(), out);
        return matcher.group(1);
    }

    /**
     * Keeps output lines that start with the prefix, in output order, so callers can count them or
     * compare them between runs.
     */
    private static List<String> lines(String out, String prefix) {
        return out.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    @Test
    void placedCoreStacksZoneCenterAndRosterAndGivesTheLobbyExitKit() {
        // Two cores are placed. The first goes at 10 64 10 on open ground. The second goes at 30
        // 64 30 after stone was put at 30 64 30 and 30 65 30 and only the lower stone was broken,
        // so the spot one above the second core is still taken.
        String out = ConsoleRun.run(ConsoleRun.newWorld("core"), "join Alice", "tp Alice 0 64 0 minecraft:overworld 90",
            give("battle_royale_core"), "place Alice 10 64 10", "block 10 65 10", "block 10 66 10",
            "info Alice", "/bre arena list",
            "give Alice minecraft:stone 2", "place Alice 30 64 30", "place Alice 30 65 30", "break Alice 30 64 30",
            give("battle_royale_core"), "place Alice 30 64 30", "stop");
        // The zone center and bot roster markers are stacked one and two blocks above the core at
        // 10 64 10.
        assertTrue(out.contains("block] 10 65 10 " + MOD + "zone_center_marker[facing=east]"), out);
        assertTrue(out.contains("block] 10 66 10 " + MOD + "bot_roster_marker[facing=east]"), out);
        assertTrue(out.contains("[Alice] core_kit_granted linked_blocks=2 kit=lobby_exit arena="), out);
        assertTrue(out.contains("[Alice] core_autoplace_ok zone_center=stacked bot_roster=stacked"), out);
        assertTrue(out.contains("slot 1: 1 " + MOD + "lobby_marker {BreArenaLink:"), out);
        assertTrue(out.contains("slot 2: 1 " + MOD + "exit_marker {BreArenaLink:"), out);
        // The list prints the count line first and then one line per arena, starting with its
        // arena- short name.
        assertTrue(out.contains("[console] arena_count=1\n[console] arena-"), out);
        // The second core cannot stack its zone center on the stone left at 30 65 30, yet it is
        // still placed and still gets a kit.
        assertTrue(out.contains("[Alice] core_autoplace_failed_zone_center_pos_occupied"), out);
        assertTrue(out.contains("[Alice] core_kit_granted linked_blocks=4 arena="), out);
    }

    @Test
    void usingTheCoreReportsItAndTopsUpTheMissingZones() {
        // The first placement grants one lobby and one exit marker. Using the core while they are
        // still in the inventory adds one more of each, so slots 1 and 2 then hold two.
        String out = ConsoleRun.run(ConsoleRun.newWorld("usecore"), "join Alice",
            give("battle_royale_core"), "place Alice 10 64 10", "use Alice 10 64 10", "info Alice", "stop");
        // No lobby or exit has been placed yet, so the arena reads INVALID; linked=2 matches the
        // linked_blocks=2 of the kit grant.
        assertTrue(out.matches("(?s).*\\[Alice\\] Core arena-[0-9a-f]{8} \\| state=INVALID \\| linked=2\n.*"), out);
        assertTrue(out.contains("[Alice] Core controls: "), out);
        assertTrue(out.contains("[Alice] core_kit_topup linked_blocks=2 arena="), out);
        assertTrue(out.contains("slot 1: 2 " + MOD + "lobby_marker {BreArenaLink:"), out);
        assertTrue(out.contains("slot 2: 2 " + MOD + "exit_marker {BreArenaLink:"), out);
    }

    @Test
    void lobbyAndExitAreRefusedNearTheZonesAndLinkFarAway() {
        // The core's zone center is at 10 65 10. A lobby at 100 64 10 is 90 blocks away on x (100
        // - 10), under the 505 minimum, so it is refused; at 600 64 10 it is 590 away and
        // accepted. An exit at 605 64 10 is only 5 from the lobby, under its 10 minimum. At 620 64
        // 10 it is 20 from the lobby and 610 from the zone center, so it links.
        String out = ConsoleRun.run(ConsoleRun.newWorld("zones"), "join Alice",
            give("battle_royale_core"), "place Alice 10 64 10", "select Alice 1", "place Alice 100 64 10",
            "block 100 64 10", "tp Alice 600 64 0", "place Alice 600 64 10", "select Alice 2", "place Alice 605 64 10",
            "place Alice 620 64 10", "/bre arena list", "stop");
        // The refusal text is French and is matched word for word, including the one-decimal
        // distances.
        assertTrue(out.contains("[Alice actionbar] Placement impossible: Lobby chevauche la zone Battle Royale."
            + " Distance minimale=505.0 blocs, actuelle=90.0 blocs."), out);
        // A refused placement leaves no block behind.
        assertTrue(out.contains("block] 100 64 10 minecraft:air"), out);
        assertTrue(out.contains("[Alice actionbar] Placement impossible: Exit chevauche la zone Lobby."
            + " Distance minimale=10.0 blocs, actuelle=5.0 blocs."), out);
        assertTrue(out.matches("(?s).*\\[Alice\\] Kit-link: exit -> arena-\\S+ \\| READY\n.*"), out);
        // With core, lobby and exit linked, the arena turns READY and reports a 2 to 60 player
        // range.
        assertTrue(out.contains("state=READY players=2-60"), out);
    }

    @Test
    void otherMarkersNearAnEditableCoreAutoLink() {
        Path world = ConsoleRun.newWorld("autolink");
        // Six marker kinds are placed 10 to 15 blocks from the core and each one auto-links. A
        // last loot marker at 200 64 20 is far enough away to stay unlinked.
        String out = ConsoleRun.run(world, "join Alice", give("battle_royale_core"), "place Alice 10 64 10",
            give("arena_boundary_marker"), "place Alice 20 64 20",
            give("start_marker"), "place Alice 21 64 20",
            give("loot_marker"), "place Alice 22 64 20",
            give("holding_cage_marker"), "place Alice 23 64 20",
            give("player_spawn_marker"), "place Alice 24 64 20",
            give("bot_spawn_marker"), "place Alice 25 64 20",
            give("loot_marker"), "place Alice 200 64 20", "stop");
        for (String type : List.of("arena_boundary", "start", "loot", "holding_cage", "player_spawn", "bot_spawn")) {
            assertTrue(out.contains("[Alice] Auto-link: " + type + " -> arena-"), type + "\n" + out);
        }
        // Exactly six Auto-link lines means the far loot marker produced none.
        assertEquals(6, lines(out, "[Alice] Auto-link:").size(), out);
        // A second run on the same folder reads the saved arena. The stacked zone center and
        // roster give zone=1 and botRoster=1, while lobby and exit stay 0 because their kit items
        // were never placed.
        String show = ConsoleRun.run(world, "/bre arena show " + arenaId(out), "stop");
        assertTrue(show.contains("[console] markers core=1 boundary=1 zone=1 lobby=0 start=1 exit=0 holding=1"
            + " playerSpawns=1 botRoster=1 botSpawns=1 loot=1"), show);
    }

    @Test
    void linkToolSelectsACoreLinksMarkersAndClears() {
        // Using the tool on the boundary before any core is picked gives the first refusal. A
        // sneak-use on the core then selects it, and a plain use on the boundary links it. A sneak
        // use in the air clears the selection, so the last use on the boundary is refused again.
        String out = ConsoleRun.run(ConsoleRun.newWorld("tool"), "join Alice",
            give("battle_royale_core"), "place Alice 10 64 10",
            give("arena_boundary_marker"), "place Alice 200 64 10",
            give("arena_link_tool"), "use Alice 200 64 10",
            "sneak Alice on", "use Alice 10 64 10", "sneak Alice off", "use Alice 200 64 10",
            "as Alice /bre arena nearest", "sneak Alice on", "useitem Alice", "sneak Alice off", "use Alice 200 64 10", "stop");
        assertTrue(out.contains("[Alice actionbar] ArenaLinkTool: core selected at 10, 64, 10"), out);
        assertTrue(out.contains("[Alice actionbar] Linked arena_boundary -> core arena-"), out);
        // Printed by the nearest-arena query that runs after the link.
        assertTrue(out.contains("boundary=1 zone=1"), out);
        assertTrue(out.contains("[Alice actionbar] ArenaLinkTool: selected core cleared"), out);
        // Both refusals come from using the tool on the boundary while no core is selected.
        assertEquals(2, lines(out, "[Alice actionbar] Select a BattleRoyaleCore first").size(), out);
    }

    @Test
    void breakingAMarkerUnlinksItForItsOwnerOnly() {
        // Bob's break is refused and the marker stays. Alice, who placed it, breaks it and it is
        // removed and unlinked, so her two nearest queries report loot=1 and then loot=0.
        String out = ConsoleRun.run(ConsoleRun.newWorld("break"), "join Alice", "join Bob",
            give("battle_royale_core"), "place Alice 10 64 10",
            give("loot_marker"), "place Alice 12 64 10",
            "break Bob 12 64 10", "block 12 64 10", "as Alice /bre arena nearest",
            "break Alice 12 64 10", "block 12 64 10", "as Alice /bre arena nearest", "stop");
        assertTrue(out.contains("[Bob actionbar] You are not allowed to break this marker"), out);
        assertTrue(out.contains("block] 12 64 10 " + MOD + "loot_marker"), out);
        assertTrue(out.contains("block] 12 64 10 minecraft:air"), out);
        List<String> counts = lines(out, "[Alice] markers ");
        assertEquals(2, counts.size(), out);
        // The markers line ends with its loot count, so endsWith checks that count alone.
        assertTrue(counts.get(0).endsWith("loot=1") && counts.get(1).endsWith("loot=0"), out);
    }

    @Test
    void usingTheLobbyReportsItsArena() {
        // Only the lobby is placed and no exit, so the arena is still INVALID when the lobby is
        // used.
        String out = ConsoleRun.run(ConsoleRun.newWorld("lobby"), "join Alice",
            give("battle_royale_core"), "place Alice 10 64 10", "tp Alice 600 64 0", "select Alice 1",
            "place Alice 600 64 10", "use Alice 600 64 10", "stop");
        assertTrue(out.matches("(?s).*\\[Alice\\] Lobby arena-[0-9a-f]{8} \\| state=INVALID\n.*"), out);
        assertTrue(out.contains("[Alice] Lobby controls: "), out);
    }

    @Test
    void arenaCommandsShowAndEditTheArena() {
        Path world = ConsoleRun.newWorld("commands");
        // The first run builds the READY arena and stops; its id is then used in a second run on
        // the same folder.
        String id = arenaId(run(world, READY_ARENA, "stop"));
        // showname is given the short name in upper case (ARENA- plus the first 8 id characters)
        // and must still find the arena. spawn add takes player and bots, while spawn clear takes
        // bot.
        String out = ConsoleRun.run(world, "join Alice", "as Alice /bre arena nearest", "/bre arena show " + id,
            "/bre arena showname ARENA-" + id.substring(0, 8), "/bre arena spawn add " + id + " player 30 64 30",
            "/bre arena spawn add " + id + " bots 31 64 30", "/bre arena spawn list " + id,
            "/bre arena spawn remove " + id + " player 30 64 30", "/bre arena spawn clear " + id + " bot",
            "/bre arena revalidate", "/bre arena show " + id, "stop");
        // Three console lines carry the arena header: the first show, showname and the last show.
        assertEquals(3, lines(out, "[console] arena=arena-" + id.substring(0, 8) + " id=" + id).size(), out);
        // Alice's nearest query, run from where she joins, finds the same arena.
        assertTrue(out.contains("[Alice] arena=arena-" + id.substring(0, 8) + " id=" + id), out);
        assertTrue(out.contains("[console] spawn_point_added type=player_spawn pos=30, 64, 30 total=1"), out);
        assertTrue(out.contains("[console] spawn_point_added type=bot_spawn pos=31, 64, 30 total=1"), out);
        // spawn list prints the count per type, then each point with its type.
        assertTrue(out.contains("player=1 bot=1\n[console] player_spawn 30, 64, 30\n[console] bot_spawn 31, 64, 30"), out);
        assertTrue(out.contains("[console] spawn_point_removed type=player_spawn pos=30, 64, 30 total=0"), out);
        assertTrue(out.contains("[console] spawn_points_cleared type=bot_spawn removed=1"), out);
        assertTrue(out.contains("[console] arena_revalidate_complete"), out);
        // The second markers line belongs to the show after revalidate: the player spawn was
        // removed and the bot spawns cleared, while the stacked roster still counts.
        assertTrue(lines(out, "[console] markers ").get(1).contains("playerSpawns=0 botRoster=1 botSpawns=0"), out);

        // A core linked to a core (10 64 10 packed) still revalidates, with the core as its one CORE marker.
        out = ConsoleRun.run(world, "/data merge block 10 64 10 {LinkedMarkers:[{Pos:2748779110464L,Type:\"core\"}]}",
            "/bre arena revalidate", "/bre arena show " + id, "stop");
        assertTrue(out.contains("[console] arena_revalidate_complete"), out);
        // /data merge replaces the whole LinkedMarkers list, so the zone count that READY_ARENA
        // gave drops from 1 to 0.
        assertTrue(out.contains("[console] markers core=1 boundary=0 zone=0"), out);
    }

    @Test
    void arenaCommandsRefuseBadInput() {
        Path world = ConsoleRun.newWorld("refusals");
        // The refusals below all target this READY arena, which holds no spawn points.
        String id = arenaId(run(world, READY_ARENA, "stop"));
        // Each bad line gives one error: a non-UUID id, a well-formed id with no arena, a blank
        // name after two spaces and an unknown name. It also covers an unknown spawn type,
        // removing a point that is not there, clearing an empty list, and an op adding a spawn
        // with relative coordinates while standing in the Nether.
        String out = ConsoleRun.run(world, "/bre arena show not-a-uuid",
            "/bre arena show 00000000-0000-0000-0000-000000000000", "/bre arena showname  ", "/bre arena showname nosuch",
            "/bre arena spawn add " + id + " dragon 1 64 1", "/bre arena spawn remove " + id + " player 1 64 1",
            "/bre arena spawn clear " + id + " player", "join Alice", "op Alice", "tp Alice 0 64 0 minecraft:the_nether",
            "as Alice /bre arena spawn add " + id + " player ~ ~ ~", "stop");
        // Comparing the full filtered list means no other error line may appear and the order must
        // follow the commands.
        assertEquals(List.of("[console error] invalid_arena_id", "[console error] arena_not_found",
            "[console error] empty_arena_name", "[console error] arena_name_not_found",
            "[console error] invalid_spawn_type_use_player_or_bot", "[console error] spawn_point_not_found",
            "[console error] spawn_points_already_empty", "[Alice error] spawn_command_wrong_dimension_for_arena"),
            out.lines().filter(line -> line.contains(" error] ")).toList(), out);
    }

    @Test
    void restartBringsBackTheArenaAndItsBlocks() {
        Path world = ConsoleRun.newWorld("restart");
        // Queries the arena list, then the core at 10 64 10, the zone center and roster stacked
        // above it, and the lobby at 600 64 10.
        String[] look = {"/bre arena list", "block 10 64 10", "block 10 65 10", "block 10 66 10", "block 600 64 10", "stop"};
        String before = run(world, READY_ARENA, look);
        // The first run's stop writes the arena registry into the world's data folder.
        assertTrue(Files.isRegularFile(world.resolve("data/battleroyaleexpress_arena_registry.dat")));
        String after = ConsoleRun.run(world, look);
        assertTrue(after.contains("state=READY"), after);
        // For each prefix, lines must be present before the restart and identical after it.
        for (String prefix : List.of("[console] arena", "[minecraft:overworld block]")) {
            assertFalse(lines(before, prefix).isEmpty(), before);
            assertEquals(lines(before, prefix), lines(after, prefix));
        }
        // The count is checked on the restarted run alone, pinning how many block lines its four
        // queries print.
        assertEquals(7, lines(after, "[minecraft:overworld block]").size(), after);
    }
}
