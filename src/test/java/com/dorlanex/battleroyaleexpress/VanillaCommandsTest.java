/*
 * Scripts console runs through MatchTest.match, MatchTest.play and ConsoleRun, then searches the
 * printed text. The searches cover the outcomes of execute-in teleports, of data merge block
 * edits, and of the arena settings those merges change. The assertions match exact message
 * strings, so changing the wording of console or mod messages breaks these tests.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Issue 10: the vanilla commands in the stand-in's dispatcher. Match teleports run through
 * `execute in … run tp`, and `/data merge block` sets the settings that the markers read only
 * from their tags. The arena is MatchTest's: core 0 64 0, zone center 0 65 0, lobby 600 64 0.
 */
class VanillaCommandsTest {
    /**
     * Alice uses the lobby marker, which queues her; some tests repeat this step to queue her
     * again after changing a setting.
     */
    private static final String START = "use Alice 600 64 0";

    @Test
    void matchTeleportsGoThroughExecuteInRunTp() {
        // Trace: tick 1200 moves Alice to -4.50 65 -4.50 in the overworld, and the console's tp
        // then puts her in the nether at 1 70 2 with yaw 90. The tp into an unknown dimension is
        // refused, and so is the command from Bob, who is not opped.
        String out = MatchTest.match(START, "info Alice", "tick 1200", "info Alice",
                "/execute in minecraft:the_nether run tp Alice 1 70 2 90 0", "info Alice",
                "/execute in minecraft:nowhere run tp Alice 1 70 2 90 0", "join Bob", "as Bob /execute in minecraft:the_end run tp Bob 1 70 2 0 0");
        // The match's own teleports must not log a failure when they go through the dispatcher.
        assertFalse(out.contains("BR command-tp failed"), out);
        assertTrue(out.contains("dim=minecraft:the_end"), out);
        assertTrue(out.contains("[Alice info] pos=-4.50 65.00 -4.50 dim=minecraft:overworld"), out);
        assertTrue(out.contains("[console] Teleported Alice to 1.000000, 70.000000, 2.000000"), out);
        assertTrue(out.contains("[Alice info] pos=1.00 70.00 2.00 dim=minecraft:the_nether yaw=90.0"), out);
        assertTrue(out.contains("[console error] Unknown dimension: minecraft:nowhere"), out);
        assertTrue(out.contains("[Bob error] Unknown command"), out);
    }

    @Test
    void dataMergeRefusesMalformedTagsAndBlocksWithoutData() {
        String out = MatchTest.match("/data merge block 0 64 0 {MaxParticipants:3,Extra:[1,2b]}",
                "/data merge block 0 64 0 {MaxParticipants:3,}", "/data merge block 0 64 0 {RestoreMode:\"MEMORY}",
                "/data merge block 5 70 5 {MaxParticipants:3}", "/data merge block 0 64 0 {MaxParticipants:3, Ids:[I;1,2]}",
                "/data merge block 0 64 0 {MaxParticipants:3}", "block 0 64 0");
        // In NBT, type 1 is a byte and type 3 an int: the list starts with the int 1, so the byte
        // 2b cannot join it.
        assertTrue(out.contains("[console error] Invalid NBT: Can't insert a tag of type 1 into a list of type 3"), out);
        // In {MaxParticipants:3,} the closing brace is at index 19, where another entry was
        // expected after the comma.
        assertTrue(out.contains("[console error] Invalid NBT: Expected value at position 19"), out);
        assertTrue(out.contains("[console error] Invalid NBT: Unclosed quoted string"), out);
        assertTrue(out.contains("[console error] The target block is not a block entity"), out);
        assertTrue(out.contains("[console] Modified block data of 0, 64, 0"), out);
        // The last merge repeats MaxParticipants:3, which the merge carrying Ids had already set,
        // so it changes nothing.
        assertTrue(out.contains("[console error] Nothing changed. The specified properties already have these values"), out);
        assertTrue(out.contains("MaxParticipants:3,MinParticipants:2,") && out.contains("RestoreMode:\"CHUNK_SNAPSHOT\""), out);
    }

    @Test
    void memoryRestoreNeedsBoundariesAndPutsTheArenaBack() {
        // Trace: the first START is aborted because no boundary markers exist yet. After markers
        // are placed at -12 and 12, the second START runs a match in which the stone at 4 64 4 is
        // broken and a new stone is placed at 2 64 2. killallbut ends the match, and tick 25 lets
        // the restore put both blocks back.
        String out = MatchTest.play(ConsoleRun.newWorld("memory"), false, true, "give Alice minecraft:stone", "place Alice 4 64 4",
                "/data merge block 0 64 0 {RestoreMode:\"MEMORY\"}", START,
                "give Alice battleroyaleexpress:arena_boundary_marker 2", "place Alice -12 64 -12", "place Alice 12 64 12",
                START, "tick 1600", "break Alice 4 64 4", "give Alice minecraft:stone", "place Alice 2 64 2",
                "/bre match killallbut Alice", "tick 25", "block 4 64 4", "block 2 64 2");
        assertTrue(out.contains("[Alice] COUNTDOWN_ABORTED: match_start_memory_snapshot_unavailable"), out);
        assertTrue(out.contains("[Alice actionbar] restore_snapshot=memory"), out);
        assertTrue(out.contains("restore_backend=MEMORY_SNAPSHOT restored_blocks="), out);
        assertTrue(out.contains("block] 4 64 4 minecraft:stone") && out.contains("block] 2 64 2 minecraft:air"), out);
    }

    @Test
    void withoutMobFillOnePlayerWaitsForTheMinimum() {
        // With mob fill off, Alice alone only waits. Bob queuing brings the count to the minimum
        // of 2 with no bots.
        String out = MatchTest.match("/data merge block 0 64 0 {AllowMobFill:0b}", START,
                "join Bob", "tp Bob 600 64 2", "use Bob 600 64 0");
        assertTrue(out.contains("[Alice] INFO: you are queued; waiting for minimum players"), out);
        assertTrue(out.contains("participants=2/60 teams=2 min=2 refTeamSize=0 | bots_spawned=0"), out);
    }

    @Test
    void maxParticipantsCountsBotsAndRefusesBeyondIt() {
        // Bob is refused while his red team has three members against MaxParticipants 2. Alice
        // then queues and one bot is spawned. Carol, after moving to blue, finds pregame full.
        String out = MatchTest.match("/data merge block 0 64 0 {MaxParticipants:2}", "join Bob", "join Carol", "join Dave",
                "team Bob red", "team Carol red", "team Dave red", "tp Bob 600 64 2", "use Bob 600 64 0", START,
                "tp Carol 600 64 2", "team Carol blue", "use Carol 600 64 0");
        assertTrue(out.contains("[Bob] ACTION_REFUSED: queue_capacity_exceeded"), out);
        assertTrue(out.contains("participants=1/2") && out.contains("bots_spawned=1"), out);
        assertTrue(out.contains("[Carol] PREGAME: pregame is full for this arena"), out);
    }

    @Test
    void lootMarkerSettingsGiveBarrelsWithoutExportTags() {
        // The loot marker at 8 64 8 is set to a barrel that is not exportable. After the match
        // starts, the container at 89 64 -109 must be a barrel holding items with no
        // bre_exportable tag.
        String out = MatchTest.match("give Alice battleroyaleexpress:loot_marker", "place Alice 8 64 8",
                "/data merge block 8 64 8 {ContainerType:\"BARREL\",Exportable:0b}", START, "tick 200", "block 89 64 -109");
        assertTrue(out.contains("block] 89 64 -109 minecraft:barrel"), out);
        assertTrue(out.contains("89 64 -109 tag {Items:[{") && !out.contains("bre_exportable"), out);
    }

    @Test
    void zoneInitialRadiusSetsTheLobbyDistance() {
        // After InitialRadius 60 is merged into the block at 0 65 0, the message gives a minimum
        // distance of 65.0. The lobby marker at 40 blocks is refused and the one at 100 is placed.
        String out = ConsoleRun.run(ConsoleRun.newWorld("radius"), "join Alice", "op Alice",
                "give Alice battleroyaleexpress:battle_royale_core", "place Alice 0 64 0",
                "/data merge block 0 65 0 {InitialRadius:60}", "select Alice 1", "place Alice 40 64 0",
                "place Alice 100 64 0", "block 100 64 0");
        assertTrue(out.contains("Distance minimale=65.0 blocs, actuelle=40.0 blocs."), out);
        assertTrue(out.contains("block] 100 64 0 battleroyaleexpress:lobby_marker"), out);
    }
}
