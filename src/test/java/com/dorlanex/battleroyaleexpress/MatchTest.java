/*
 * Plays whole matches from the console on an arena scripted by arena(). The tests cover queueing,
 * countdown, grace and the active phase, eliminations, the win, forced stops, refusals while a
 * match runs, crafted item tags and the return of inventories. play appends a test's lines to that
 * setup and runs them on a given folder; match does the same on a new folder with both the
 * snapshot and the roster. Most tests start with START and read phases by advancing ticks, so the
 * order of tick lines decides which phase a later query sees.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Issue 7: a match on a READY arena, played from the console. Countdown 60 s = 1200 ticks, grace 400 ticks. */
class MatchTest {
    /**
     * Alice uses the lobby block, which queues her or starts the countdown depending on the match
     * config.
     */
    private static final String START = "use Alice 600 64 0";
    /**
     * 1600 = 1200 countdown ticks + 400 grace ticks, so lines after it run in the active phase.
     */
    private static final String TO_ACTIVE = "tick 1600";

    /**
     * Alice (op) builds a READY arena: core at 0 64 0 (zone center 0 65 0, roster 0 66 0), lobby 600 64 0,
     * exit 620 64 0, snapshot radius 16 saved, four zombie eggs in the roster, player spawns at 5 5 and -5 -5;
     * she ends at the lobby.
     */
    private static List<String> arena(boolean snapshot, boolean roster) {
        // Hotbar slots 1 and 2 hold the kit's lobby and exit markers. Alice then stands near the
        // zone center at 0 65 0 so her use opens its menu.
        List<String> lines = new ArrayList<>(List.of("join Alice", "op Alice",
                "give Alice battleroyaleexpress:battle_royale_core", "place Alice 0 64 0",
                "tp Alice 600 64 0", "select Alice 1", "place Alice 600 64 0",
                "tp Alice 620 64 0", "select Alice 2", "place Alice 620 64 0",
                "tp Alice 3 64 3", "use Alice 0 65 0"));
        // Button 0 lowers the radius by 25: 500 - 25 * 19 = 25 after nineteen presses, and the
        // twentieth is held at the floor of 16.
        lines.addAll(Collections.nCopies(20, "button Alice 0"));
        if (snapshot) {
            // Button 7 saves the terrain snapshot; without it, START aborts with
            // snapshot_required_missing.
            lines.add("button Alice 7");
        }
        lines.addAll(List.of("close Alice", "select Alice 0"));
        if (roster) {
            // Shift-clicking screen slot 36 moves the four eggs into the roster; without them,
            // START aborts with bot_spawn_failed_empty_roster.
            lines.addAll(List.of("give Alice minecraft:zombie_spawn_egg 4", "use Alice 0 66 0", "shift Alice 36", "close Alice"));
        }
        // Two player spawns sit on either side of the zone center, and Alice ends next to the
        // lobby so START can reach it.
        lines.addAll(List.of("give Alice battleroyaleexpress:player_spawn_marker 2", "place Alice 5 64 5",
                "place Alice -5 64 -5", "tp Alice 600 64 2"));
        return lines;
    }

    /**
     * The setup lines come first and the test's lines after them, all in one session on the folder
     * given.
     */
    static String play(Path world, boolean snapshot, boolean roster, String... lines) {
        List<String> all = arena(snapshot, roster);
        all.addAll(List.of(lines));
        return ConsoleRun.run(world, all.toArray(String[]::new));
    }

    static String match(String... lines) {
        return play(ConsoleRun.newWorld("match"), true, true, lines);
    }

    /**
     * Parses group 1 of the first match as a double, failing with the regex when nothing matches.
     */
    private static double number(String out, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(out);
        assertTrue(matcher.find(), regex);
        return Double.parseDouble(matcher.group(1));
    }

    @Test
    void queueAtTheLobbyTakesTeamsTogether() throws IOException {
        // With the auto-start off, a click only queues: the lobby shows the queue rules themselves.
        Path config = Path.of("config", "battleroyaleexpress-common.toml");
        // The config path is relative to the working directory, so it is written before the run
        // and deleted in finally for the other tests.
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[match]\nautoStartCountdownWhenReady = false\n");
        try {
            // Alice's click queues her solo, and Bob, teamed with Carol, is refused. Alice's
            // sneaking click leaves the queue, so Bob's next click admits his team of two. Alice's
            // click after that is refused in team mode.
            String out = match("join Bob", "join Carol", "team Bob red", "team Carol red", "tp Bob 600 64 2",
                    START, "/bre queue status", "use Bob 600 64 0", "sneak Alice on", START,
                    "use Bob 600 64 0", "sneak Alice off", START, "/bre queue status");
            assertTrue(out.contains("[Alice] QUEUE_JOINED: you joined the queue"), out);
            assertTrue(out.contains("mode=SOLO_LOCKED participants=1/60"), out);
            assertTrue(out.contains("[Bob] ACTION_REFUSED: queue is locked in solo mode"), out);
            assertTrue(out.contains("[Alice] QUEUE_LEFT: left_queue"), out);
            assertTrue(out.contains("[Bob] QUEUE_JOINED: group_admitted_size=2"), out);
            assertTrue(out.contains("[Alice] ACTION_REFUSED: queue is locked in team mode"), out);
            // One team of two sets the minimum and the reference team size to 2.
            assertTrue(out.contains("mode=TEAM_LOCKED participants=2/60 teams=1 min=2 refTeamSize=2"), out);

            // Without the single-human start, one player waits for the minimum even with mob fill.
            Files.writeString(config, "[match]\nallowSingleHumanStartWhenMobFill = false\n");
            assertTrue(match(START).contains("[Alice] INFO: you are queued; waiting for minimum players"));
        } finally {
            Files.deleteIfExists(config);
        }
    }

    @Test
    void countdownSpawnsBotsSetsInventoriesAsideAndRefusesWithoutSnapshotOrRoster() {
        // Bob joins during the countdown, and the tick 20 lets the actionbar show 59 s of the 60.
        String out = match("give Alice minecraft:diamond 3", START, "join Bob", "tp Bob 600 64 2", "use Bob 600 64 0",
                "tick 20", "entities", "info Alice");
        assertTrue(out.contains("COUNTDOWN_STARTED") && out.contains("bots_spawned=1 isolated=1 match_started="), out);
        assertTrue(out.contains("[Bob] PREGAME: you joined the current pregame countdown"), out);
        assertTrue(out.contains("[Alice actionbar] BR COUNTDOWN 59s | players=2"), out);
        assertTrue(Pattern.compile("entities\\] 2 minecraft:zombie .*breBot:1b,breManaged:1b").matcher(out).find(), out);
        // Players are held in the End during the countdown.
        assertTrue(out.contains("dim=minecraft:the_end"), out);
        // No slot lines for Alice means her three diamonds were set aside when the countdown
        // began.
        assertFalse(out.contains("[Alice info] slot"), out);

        assertTrue(play(ConsoleRun.newWorld("match"), false, true, START)
                .contains("[Alice] COUNTDOWN_ABORTED: snapshot_required_missing"));
        assertTrue(play(ConsoleRun.newWorld("match"), true, false, START)
                .contains("[Alice] COUNTDOWN_ABORTED: bot_spawn_failed_empty_roster"));
    }

    @Test
    void graceAndActiveBringSpawnsLootZoneDamageAndBots() {
        // After 1200 ticks grace starts and loot is placed. After 400 more the match is active,
        // and 40 ticks at 560 64 0, outside the shrinking zone, hurt Alice. She then moves to 30
        // 64 0 for 60 ticks among the bots.
        String out = match(START, "tick 1200", "info Alice", "block 38 64 -3", "tick 400",
                "tp Alice 560 64 0", "tick 40", "/bre match status", "border", "info Alice", "entities",
                "tp Alice 30 64 0", "tick 60", "info Alice");
        // The spawn marker at -5 64 -5 puts her at the block's center one block up: -5 + 0.5 =
        // -4.5 and 64 + 1 = 65.
        assertTrue(out.contains("[Alice info] pos=-4.50 65.00 -4.50 dim=minecraft:overworld"), out);
        assertTrue(out.contains("block] 38 64 -3 minecraft:barrel"), out);
        assertTrue(out.contains("bre_exportable:1b"), out);
        assertTrue(out.contains("[Alice actionbar] match_phase=ACTIVE"), out);
        double radius = number(out, "zoneRadius=([0-9.]+)");
        assertTrue(radius < 500.0, out);
        // The world border is centered on the zone center block at 0.5 0.5, and its size is the
        // zone diameter, 2 * radius.
        assertEquals(2 * radius, number(out, "overworld border\\] center 0.50 0.50 size ([0-9.]+)"), 0.1);
        assertTrue(out.contains("health=16.0/20.0"), out);
        double zombieX = number(out, "entities\\] 2 minecraft:zombie ([0-9.]+)");
        assertTrue(zombieX > 20.5, out);
        // The greedy (?s).* prefix makes group 1 the health from the last info line, taken after
        // the 60 ticks near the bots.
        assertTrue(number(out, "(?s).*\\[Alice info\\] health=([0-9.]+)") < 16.0, out);
        assertTrue(out.contains("[Alice] ANNOUNCER: FINAL_DUEL two_teams_remaining"), out);
        assertTrue(out.contains("[Alice title] FINAL DUEL"), out);
    }

    @Test
    void eliminationsByDamageBotDeathLeaveAndKillAllBut() {
        // Four humans play. Bob dies from 100 damage, a bot dies to Alice, Carol logs out, and
        // Bob's killallbut is refused while the console's removes Dave. Three more ticks let the
        // match end with Alice alone.
        String out = match("join Bob", "join Carol", "join Dave", START,
                "tp Bob 600 64 2", "use Bob 600 64 0", "tp Carol 600 64 2", "use Carol 600 64 0",
                "tp Dave 600 64 2", "use Dave 600 64 0", TO_ACTIVE,
                "hurt Bob 100", "info Bob", "hurt 5 100 Alice", "leave Carol",
                "as Bob /bre match killallbut Alice", "/bre match killallbut Alice", "tick 3");
        assertTrue(out.contains("[Alice] ELIMINATION: Bob reason=lethal_damage_intercept humans_left=3"), out);
        // The eliminated player is moved beside the exit and set to spectator.
        assertTrue(out.contains("[Bob info] pos=619.50 64.00 1.50"), out);
        assertTrue(out.contains("mode=spectator permission=0"), out);
        assertTrue(Pattern.compile("\\[Alice\\] ELIMINATION: bot_\\w+ reason=bot_death_event").matcher(out).find(), out);
        assertTrue(out.contains("[Alice] ELIMINATION: Carol reason=logout"), out);
        assertTrue(out.contains("[Bob error] Unknown or incomplete command"), out);
        assertTrue(out.contains("[Alice] ELIMINATION: Dave reason=debug_killallbut humans_left=1 teams_left=1"), out);
        assertTrue(out.contains("[console] debug_killallbut_ok survivor=Alice eliminated_humans=1"), out);
        assertTrue(out.contains("kind=HUMAN survivors=1"), out);
    }

    @Test
    void theLastTeamWinsAndTheArenaIsRestored() {
        // Alice breaks the loot barrel at 38 64 -3 and picks up its drops over 11 ticks, then
        // breaks the stone at 3 63 3. After the last bot dies, 25 ticks let the arena restore
        // before the block queries.
        String out = match("give Alice minecraft:diamond 3", START, TO_ACTIVE,
                "tp Alice 38 64 -2", "break Alice 38 64 -3", "tick 11", "break Alice 3 63 3", "block 3 63 3",
                "hurt 2 100 Alice", "tick 25", "block 3 63 3", "block 38 64 13", "entities", "info Alice",
                "/bre match status");
        assertTrue(out.contains("[Alice] BR winner: team=") && out.contains("kind=HUMAN survivors=1"), out);
        assertTrue(out.contains("match_phase=POST_RESET restored_players=1"), out);
        assertTrue(out.contains("restore_message=disk_snapshot_restored"), out);
        // indexOf finds the first report of each, so the air from the break must be printed before
        // the restored stone.
        assertTrue(out.indexOf("3 63 3 minecraft:air") < out.indexOf("3 63 3 minecraft:stone"), out);
        assertTrue(out.contains("block] 38 64 13 minecraft:air"), out);
        assertTrue(out.contains("[minecraft:overworld entities] none"), out);
        assertTrue(out.contains("[Alice title] VICTORY"), out);
        // Her op level 4 and survival mode come back with the restore.
        assertTrue(out.contains("mode=survival permission=4"), out);
        // Three diamonds of her own and one of loot, merged without the loot tags.
        assertTrue(out.contains("[Alice info] slot 0: 4 minecraft:diamond\n"), out);
        // The loot planks are kept after the match ends.
        assertTrue(out.contains("[Alice info] slot 1: 25 minecraft:oak_planks\n"), out);
        assertTrue(out.contains("[console] match=none"), out);
    }

    @Test
    void forceStopRestoresTheArena() {
        // The first forcestop has no match to stop. The second one, sent during grace, restores
        // the broken block within 25 ticks and sends Alice to the exit.
        String out = match("/bre match forcestop", START, "tick 1200", "break Alice 3 63 3",
                "/bre match forcestop", "tick 25", "block 3 63 3", "/bre match status", "info Alice");
        assertTrue(out.contains("[console error] force_stop_no_active_match"), out);
        assertTrue(out.contains("[console] force_stop_accepted arena="), out);
        assertTrue(out.contains("restore_backend=DISK_SNAPSHOT"), out);
        assertTrue(out.contains("block] 3 63 3 minecraft:stone"), out);
        assertTrue(out.contains("[console] match=none"), out);
        assertTrue(out.contains("[Alice info] pos=623.50 64.00 0.50"), out);

        // Stopped in the countdown, Alice is taken out of the staging cage in the End to the exit, and the
        // chest the first loot batch placed at 89 64 -109 is cleared.
        out = match(START, "tick 1", "block 89 64 -109", "/bre match forcestop", "tick 25", "info Alice", "block 89 64 -109");
        assertTrue(out.contains("[Alice info] pos=623.50 64.00 0.50 dim=minecraft:overworld"), out);
        // The chest is reported before the stop and the air after the 25 ticks.
        assertTrue(out.indexOf("89 64 -109 minecraft:chest") < out.indexOf("89 64 -109 minecraft:air"), out);
    }

    @Test
    void restrictionsWhileAMatchRuns() {
        // Hitting Bob, sleeping, travelling and using a spawn egg are tried during the countdown.
        // Breaking and using the roster and placing a loot marker are tried after 1200 ticks.
        String out = match("join Bob", START, "tp Bob 600 64 2", "use Bob 600 64 0", "hurt Bob 1 Alice",
                "sleep Alice", "travel Alice minecraft:the_nether", "give Alice minecraft:pig_spawn_egg", "useitem Alice",
                "tick 1200", "break Alice 0 66 0", "use Alice 0 66 0", "block 0 66 0",
                "give Alice battleroyaleexpress:loot_marker", "place Alice 10 64 10");
        for (String refusal : List.of("pregame_pvp_blocked_until_match_start", "sleep_blocked_during_match",
                "dimension_change_blocked_during_match", "spawn_egg_blocked_during_match",
                "marker_break_blocked_match_running", "bot_roster_locked_during_match")) {
            assertTrue(out.contains("[Alice actionbar] " + refusal), refusal + "\n" + out);
        }
        assertTrue(out.contains("block] 0 66 0 battleroyaleexpress:bot_roster_marker"), out);
        // The loot marker is refused as a whole, so it never reaches auto-linking.
        assertTrue(out.contains("[Alice] arena_locked_during_match") && !out.contains("Auto-link: loot"), out);
    }

    @Test
    void craftingKeepsExportabilityOnlyFromLoot() {
        // Alice picks up loot planks from the barrel, crafts sticks from them, then gets one plain
        // plank and crafts a crafting table.
        String out = match(START, "tick 1200", "tp Alice 38 64 -2", "break Alice 38 64 -3", "tick 11",
                "craft Alice minecraft:stick", "info Alice", "give Alice minecraft:oak_planks", "craft Alice minecraft:crafting_table",
                "info Alice");
        Matcher loot = Pattern.compile("oak_planks \\{bre_exportable:1b,bre_match_id:(\\[I;[-0-9,]+\\])").matcher(out);
        assertTrue(loot.find(), out);
        // The stick keeps the same match id as the loot planks and adds the craft origin tag.
        assertTrue(out.contains("minecraft:stick {bre_exportable:1b,bre_match_id:" + loot.group(1) + ",bre_origin:\"craft\"}"), out);
        // The newline right after the item means the crafting table carries no tag block.
        assertTrue(out.contains("[Alice info] slot 0: 1 minecraft:crafting_table\n"), out);
    }

    @Test
    void inventoriesComeBackAtJoinAndAtStop() {
        Path world = ConsoleRun.newWorld("match");
        // Both inventories are set aside at the countdown. Bob leaves and joins again mid-match
        // and gets his diamonds back. Alice's gold comes back in a new run on the same folder
        // after the stop.
        String out = play(world, true, true, "join Bob", "give Bob minecraft:diamond 2", "give Alice minecraft:gold_ingot 5",
                START, "tp Bob 600 64 2", "use Bob 600 64 0", "tick 1200", "info Alice", "leave Bob", "join Bob", "info Bob",
                "stop");
        assertFalse(out.contains("[Alice info] slot"), out);
        assertTrue(out.contains("[Bob info] slot 0: 2 minecraft:diamond"), out);
        assertTrue(ConsoleRun.run(world, "join Alice", "info Alice").contains("[Alice info] slot 0: 5 minecraft:gold_ingot"));

        // Bob leaves mid-match and the server stops before he is back: his inventory still comes back.
        Path left = ConsoleRun.newWorld("match");
        play(left, true, true, "join Bob", "give Bob minecraft:diamond 2", START, "tp Bob 600 64 2", "use Bob 600 64 0",
                "tick 1200", "leave Bob", "stop");
        assertTrue(ConsoleRun.run(left, "join Bob", "info Bob").contains("[Bob info] slot 0: 2 minecraft:diamond"));
    }
}
