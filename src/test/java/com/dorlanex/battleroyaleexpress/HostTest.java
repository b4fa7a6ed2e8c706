/*
 * Checks through console runs the tooltip lines that info prints under the kit items, and a marker
 * menu that stops taking input once its player has walked away from the marker.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Issue 11 [host]: the host's part for tooltips and for menus that stop being valid. */
class HostTest {
    private static final String CORE = "give Alice battleroyaleexpress:battle_royale_core";

    @Test
    void infoShowsTheKitTooltipsUnderTheLinkedItemsOnly() {
        String out = ConsoleRun.run(ConsoleRun.newWorld("tooltip"), "join Alice", CORE, "place Alice 0 64 0",
                "give Alice minecraft:stone", "info Alice", "stop");
        // The stone given after the kit lands in slot 0, just before the lobby marker in slot 1,
        // so the tooltip lines can be tied to the kit item alone.
        assertTrue(out.contains("slot 0: 1 minecraft:stone\n[Alice info] slot 1: 1 battleroyaleexpress:lobby_marker"), out);
        for (String kit : new String[] {"lobby", "exit"}) {
            // Each kit item's NBT must end with its MarkerType and be followed at once by three
            // indented lines: the marker type, the core at 0, 64, 0 and a UUID-shaped arena id.
            assertTrue(Pattern.compile("_marker \\{.*MarkerType:\"" + kit + "\"}}\n\\[Alice info]   Linked marker: " + kit
                    + "\n\\[Alice info]   Core: 0, 64, 0\n\\[Alice info]   Arena: [0-9a-f-]{36}\n").matcher(out).find(), out);
        }
    }

    @Test
    void menuFarFromItsMarkerRefusesClicksAndClosesAtTheNextTick() {
        // Alice opens the zone center at 0 65 0, walks 20 blocks away and presses a radius button,
        // which must not change the radius. After one tick no menu is open and the second press
        // finds no screen. The roster at 0 66 0 is then opened and left the same way, so
        // shift-clicking slot 36 moves nothing.
        String out = ConsoleRun.run(ConsoleRun.newWorld("valid"), "join Alice", "op Alice", CORE, "place Alice 0 64 0",
                "use Alice 0 65 0", "tp Alice 20 64 0", "button Alice 0", "tick", "info Alice", "button Alice 0",
                "tp Alice 0 64 0", "give Alice minecraft:zombie_spawn_egg", "use Alice 0 66 0", "tp Alice 20 64 0",
                "shift Alice 36", "stop");
        assertFalse(out.contains("snapshot_radius_set"), out);
        assertTrue(out.contains("[Alice info] selected=0 menu=none"), out);
        assertTrue(out.contains("[console error] no open screen for Alice"), out);
        assertTrue(out.contains("[shift] Alice slot 36: nothing moved"), out);
    }
}
