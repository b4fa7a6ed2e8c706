/*
 * Drives the zone center and bot roster menus from the console and checks their effects. arena()
 * scripts the core and, when asked, the lobby and exit. smallRadius() brings the radius to its
 * floor, run() appends stop, and arenaId() reads the UUID from the kit grant line. The tests press
 * numbered buttons, draw screens to PNG files inside the world folder, and save and restore
 * snapshots. They also read the zone center's display tags through block queries and compare the
 * renderer's vertex counts.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Issue #6 [menus]: the zone center and bot roster menus and screens, terrain snapshots, the zone
 * status beacon and the beacon renderer, played from the console. The arena's core sits at 0 64 0,
 * so the zone center is at 0 65 0 and the roster at 0 66 0.
 */
class MenusTest {

    /** Join and op Alice, place the core; with ready, also the lobby and exit far from the zone. */
    private static List<String> arena(boolean ready, String... lines) {
        // With ready, hotbar slots 1 and 2 place the lobby and exit, and slot 0 is selected again
        // for later lines.
        List<String> all = new ArrayList<>(List.of("join Alice", "op Alice",
                "give Alice battleroyaleexpress:battle_royale_core", "place Alice 0 64 0"));
        if (ready) {
            all.addAll(List.of("select Alice 1", "place Alice 600 64 0", "select Alice 2", "place Alice 620 64 0", "select Alice 0"));
        }
        all.addAll(List.of(lines));
        return all;
    }

    /** Opens the zone center and presses -25 twenty times, down to the 16 floor. */
    private static List<String> smallRadius() {
        List<String> lines = new ArrayList<>(List.of("use Alice 0 65 0"));
        // After nineteen presses the radius is 500 - 25 * 19 = 25, and the twentieth is held at
        // 16.
        lines.addAll(Collections.nCopies(20, "button Alice 0"));
        return lines;
    }

    private static String run(Path world, List<String> lines) {
        // Appends stop so the server ends after the last line.
        return ConsoleRun.run(world, Stream.concat(lines.stream(), Stream.of("stop")).toArray(String[]::new));
    }

    private static String arenaId(String out) {
        // Anchored on the kit grant line so that other arena= mentions in the output are skipped.
        Matcher matcher = Pattern.compile("core_kit_granted .* arena=([0-9a-f-]{36})").matcher(out);
        assertTrue(matcher.find(), out);
        return matcher.group(1);
    }

    @Test
    void zoneControlScreenChangesRadiusAndRefusesOthers() throws Exception {
        Path world = ConsoleRun.newWorld("menus-zone");
        String png = world.resolve("zone.png").toString();
        // Button 0 lowers the radius from 500 to 475. Button 5 raises it back to 500, and a second
        // press leaves it at that ceiling. Button 6 prints a summary line, and Bob, who is not op,
        // is refused.
        String out = run(world, arena(false, "use Alice 0 65 0", "screen Alice " + png,
                "button Alice 0", "screen Alice " + png, "button Alice 5", "button Alice 5", "button Alice 6",
                "join Bob", "use Bob 0 65 0", "button Bob 5"));
        assertTrue(out.contains("[screen] text 113 34 Battle Zone Control"), out);
        assertTrue(out.contains("Radius: 500") && out.contains("Snapshot Missing") && out.contains("Saved: -"), out);
        assertTrue(out.contains("[screen] button 8 Restore at"), out);
        assertTrue(out.contains("[Alice actionbar] snapshot_radius_set=475"), out);
        assertTrue(out.contains("[screen] text 52 50 Radius: 475"), out);
        // At 500 a further press reports unchanged and not set.
        assertTrue(out.contains("[Alice actionbar] snapshot_radius_set=500\n[Alice actionbar] snapshot_radius_unchanged=500"), out);
        assertTrue(out.contains("[Alice] snapshot_radius=500 | saved_snapshot=missing | buttons: save, restore, +/-"), out);
        assertTrue(out.contains("[Bob actionbar] battle_zone_edit_denied"), out);
        // The screen command must have written a non-empty image.
        assertTrue(Files.size(Path.of(png)) > 0);
    }

    @Test
    void snapshotSaveAndRestorePutsBlocksBack() {
        Path world = ConsoleRun.newWorld("menus-snapshot");
        List<String> lines = arena(false);
        lines.addAll(smallRadius());
        // Restore before any save reports a missing snapshot, and button 7 then saves it. After a
        // block is broken at 3 63 3 and stone is placed at 5 64 5, restore puts both back.
        lines.addAll(List.of("button Alice 8", "button Alice 7", "break Alice 3 63 3",
                "give Alice minecraft:stone", "place Alice 5 64 5", "block 5 64 5",
                "button Alice 8", "block 3 63 3", "block 5 64 5"));
        String out = run(world, lines);
        String id = arenaId(out);
        assertTrue(out.contains("[Alice actionbar] snapshot_radius_set=16\n[Alice] disk_snapshot_missing arena=" + id), out);
        // Radius 16 around block 0 spans x and z from -16 to 16, which falls in chunks -1, 0 and
        // 1, so 3 * 3 = 9 chunks.
        assertTrue(out.contains("[Alice] disk_snapshot_saved arena=" + id + " radius=16 chunks=9"), out);
        assertTrue(out.contains("5 64 5 minecraft:stone"), out);
        assertTrue(Pattern.compile("disk_snapshot_restored arena=" + id + " chunks=9 blocks=\\d+").matcher(out).find(), out);
        assertTrue(out.contains("3 63 3 minecraft:stone") && out.contains("5 64 5 minecraft:air"), out);
        Path dir = world.resolve("battleroyaleexpress/snapshots/" + id + "/minecraft/overworld");
        // Snapshots are stored per arena id and dimension, with one file per chunk.
        assertTrue(Files.exists(dir.resolve("snapshot_meta.nbt")) && Files.exists(dir.resolve("chunks/c.0.0.nbt")));
    }

    @Test
    void botRosterTakesEggsAndSetsTarget() {
        Path world = ConsoleRun.newWorld("menus-roster");
        String png = world.resolve("roster.png").toString();
        // Three eggs move from screen slot 36 into roster slot 0, show up in the block's Inventory
        // tag and move back out. Buttons 4, 5 and 3 set the target, button 7 prints info, and Bob
        // is refused.
        String out = run(world, arena(false, "give Alice minecraft:zombie_spawn_egg 3", "use Alice 0 66 0",
                "shift Alice 36", "block 0 66 0", "shift Alice 0", "button Alice 4", "button Alice 5",
                "button Alice 3", "button Alice 7", "screen Alice " + png, "join Bob", "use Bob 0 66 0", "button Bob 4"));
        assertTrue(out.contains("[shift] Alice slot 36: moved 3 minecraft:zombie_spawn_egg"), out);
        assertTrue(out.contains("Inventory:{Items:[{Count:3b,Slot:0,id:\"minecraft:zombie_spawn_egg\"}]"), out);
        assertTrue(out.contains("[shift] Alice slot 0: moved 3 minecraft:zombie_spawn_egg"), out);
        // The three presses report 1, 6 and auto in turn.
        assertTrue(out.contains("bot_target=1\n[Alice actionbar] bot_target=6\n[Alice actionbar] bot_target=auto"), out);
        assertTrue(out.contains("[Alice] bot_target=auto | roster_slots=9"), out);
        assertTrue(out.contains("Bot Roster Control") && out.contains("[screen] button 7 Info at"), out);
        assertTrue(out.contains("[Bob actionbar] bot_roster_edit_denied"), out);
    }

    @Test
    void zoneBeaconFollowsSnapshotState() {
        Path world = ConsoleRun.newWorld("menus-beacon");
        // Twenty ticks let the zone center's display update before each block query, once before
        // the snapshot and once after it is saved at radius 16.
        List<String> lines = arena(true, "tick 20", "block 0 65 0");
        lines.addAll(smallRadius());
        lines.addAll(List.of("button Alice 7", "tick 20", "block 0 65 0"));
        String out = run(world, lines);
        assertTrue(out.contains("DisplayDetail:\"SAVE\",DisplayLabel:\"SAVE\",DisplayState:\"SNAP\""), out);
        assertTrue(out.contains("DisplayDetail:\"R16\",DisplayLabel:\"RDY\",DisplayState:\"READY\""), out);
    }

    @Test
    void rendererDrawsEachPartAndZoneStatus() {
        List<String> lines = arena(true, "render 0 64 0", "tick 20", "render 0 65 0", "render 0 66 0");
        lines.addAll(smallRadius());
        lines.addAll(List.of("button Alice 7", "tick 20", "render 0 65 0"));
        String out = run(ConsoleRun.newWorld("menus-render"), lines);
        String solid = "[render] entity_cutout(battleroyaleexpress:textures/beacon/root_basecolor.png) vertices=8";
        String text = "[render] text(minecraft:default) vertices=";
        // The shipped placeholder model: one square a part, two triangles sent as two quads of the
        // entity render type. The zone center's status panel reads
        // "S SAVE" / "SAVE..." (12 glyph quads) before the snapshot, "+ RDY" / "R16.." (9) after.
        String expected = String.join("\n", solid, "[render] total vertices=8",
                solid, text + 48, "[render] total vertices=56",
                solid, "[render] total vertices=8");
        assertTrue(out.contains(expected), out);
        // After the save, 9 glyph quads of 4 vertices give 36, and 36 + 8 for the model = 44.
        // Before it, 12 * 4 = 48 and 48 + 8 = 56.
        assertTrue(out.contains(solid + "\n" + text + 36 + "\n[render] total vertices=44"), out);
        // The beacon model must load without reporting a failure.
        assertEquals(-1, out.indexOf("model load failed"), out);
    }
}
