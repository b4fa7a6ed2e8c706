/*
 * End-to-end tests that run the mod through ConsoleRun's scripted console, each on a fresh world
 * from ConsoleRun.newWorld. They check the returned console text, the Forge registries, the config
 * file written to disk and the server-stop events. One test instead starts a separate Maven
 * exec:java process, feeds it console lines on stdin and reads its merged output. Each assertion
 * passes the whole output as its failure message, so a failing run shows what the console printed.
 */
package com.dorlanex.battleroyaleexpress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.dorlanex.battleroyaleexpress.config.BREConfig;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Counts the registry's keys whose m_135827_() equals BREConstants.MOD_ID, which leaves out
     * vanilla entries and entries from other mods.
     */
    private static long modEntries(ForgeRegistries.Registry<?> registry) {
        return registry.keys().stream().filter(id -> id.m_135827_().equals(BREConstants.MOD_ID)).count();
    }

    @Test
    void bootstrapLogsAndRegistersTheModContent() {
        String out = ConsoleRun.run(ConsoleRun.newWorld("boot"), "stop");
        assertTrue(out.contains("BattleRoyale Express bootstrap initialized"), out);
        assertTrue(out.contains("BattleRoyale Express common setup complete"), out);
        assertTrue(out.contains("BattleRoyale Express server bootstrap complete"), out);
        assertTrue(out.contains("Creative tab battleroyaleexpress:main \"BattleRoyale Express\": battleroyaleexpress:battle_royale_core"), out);
        // The counts are exact, so adding or removing a block, item, block-entity type or menu
        // type in the mod means changing these expected numbers.
        assertEquals(11, modEntries(ForgeRegistries.BLOCKS));
        assertEquals(12, modEntries(ForgeRegistries.ITEMS));
        assertEquals(5, modEntries(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(2, modEntries(ForgeRegistries.MENU_TYPES));
    }

    @Test
    void startCommandShowsTheModsLogUnderQuiet() throws Exception {
        // The README's start command as a user runs it, from this working directory.
        Path pom = Path.of(System.getProperty("basedir", "../.."), "pom.xml").toAbsolutePath();
        // The -q flag silences Maven's own output, so the INFO lines asserted below must come from
        // the program's log. redirectErrorStream merges stderr into the stream that is read back.
        Process process = new ProcessBuilder("mvn", "-q", "-f", pom.toString(), "exec:java",
                "-Dexec.args=" + ConsoleRun.newWorld("start")).redirectErrorStream(true).start();
        // The script is written and stdin is closed before any output is read, so the console
        // reaches end of input after stop instead of waiting for more lines.
        try (OutputStream in = process.getOutputStream()) {
            in.write("join Alice\nstop\n".getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only when the process closes its output, so the exit code is
        // checked after all of the output has been read.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        assertTrue(out.contains("INFO com.dorlanex.battleroyaleexpress.BattleRoyaleExpress - BattleRoyale Express bootstrap initialized"), out);
        assertTrue(out.contains("INFO standin.Console - Server started on "), out);
    }

    @Test
    void configIsWrittenWithDefaultsAndEditsAreReadBackWithinRange() throws IOException {
        // The path is relative to the working directory. Deleting the file first makes the run
        // write the defaults that are checked below.
        Path file = Path.of("config", "battleroyaleexpress-common.toml");
        Files.deleteIfExists(file);
        ConsoleRun.run(ConsoleRun.newWorld("config"), "stop");
        String written = Files.readString(file);
        assertTrue(written.contains("[match]"), written);
        for (String key : List.of("minParticipants = 2", "maxParticipants = 60", "countdownSeconds = 30",
                "gracePeriodSeconds = 20", "autoStartCountdownWhenReady = true",
                "allowSingleHumanStartWhenMobFill = true", "botFillToMaxParticipants = false")) {
            assertTrue(written.contains(key), key);
        }
        try {
            // There are two edits: the 7 is kept when the file is read back, while 900 for
            // countdownSeconds comes back as the default 30, as the asserts expect.
            Files.writeString(file, written.replace("gracePeriodSeconds = 20", "gracePeriodSeconds = 7")
                    .replace("countdownSeconds = 30", "countdownSeconds = 900"));
            ConsoleRun.run(ConsoleRun.newWorld("config"), "stop");
            assertEquals(7, BREConfig.COMMON.gracePeriodSeconds.get());
            assertEquals(30, BREConfig.COMMON.countdownSeconds.get());
        } finally {
            Files.deleteIfExists(file);
        }
    }

    @Test
    void breCommandsAnswerOnAnEmptyWorld() {
        String out = ConsoleRun.run(ConsoleRun.newWorld("commands"),
                "/bre", "/bre arena list", "/bre queue status", "/bre match status", "/bre arena show not-a-uuid",
                "join Alice", "as Alice /bre arena revalidate", "op Alice", "as Alice /bre arena revalidate", "stop");
        assertTrue(out.contains("[console] BattleRoyale Express commands:"), out);
        // The count covers the help header plus every console line that begins with /bre, so
        // changing the help list changes the expected 14.
        assertEquals(14, out.lines().filter(line -> line.startsWith("[console] /bre") || line.endsWith("commands:")).count(), out);
        assertTrue(out.contains("[console] arena_count=0"), out);
        assertTrue(out.contains("[console] queue=none"), out);
        assertTrue(out.contains("[console] match=none"), out);
        assertTrue(out.contains("[console error] invalid_arena_id"), out);
        // Alice's first revalidate runs before she is opped and must print an error; the
        // completion message must appear only after that error.
        int refused = out.indexOf("[Alice error]");
        int done = out.indexOf("[Alice] arena_revalidate_complete");
        assertTrue(refused >= 0 && done > refused, out);
    }

    @Test
    void stopPostsStoppingThenStoppedAndExitsWithZero() {
        List<String> seen = new ArrayList<>();
        // Listeners on the global bus record the order in which stop posts the two events.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> seen.add("stopping"));
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> seen.add("stopped"));
        String out = ConsoleRun.run(ConsoleRun.newWorld("stop"), "stop", "/bre");
        assertEquals(List.of("stopping", "stopped"), seen);
        assertTrue(out.endsWith("exit=0" + System.lineSeparator()), out);
        // The /bre placed after stop must not run, so the help header must never appear.
        assertFalse(out.contains("BattleRoyale Express commands:"), out);
    }
}
