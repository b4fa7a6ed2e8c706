package com.dorlanex.battleroyaleexpress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Console;

/**
 * Starts the stand-in server in-process on a world folder, feeds it console lines and returns what
 * it printed (standard output and the log), as a user of the start command would see it.
 */
public final class ConsoleRun {
    private ConsoleRun() {
    }

    public static Path newWorld(String name) {
        try {
            return Files.createTempDirectory(Path.of("").toAbsolutePath(), name);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static String run(Path world, String... lines) {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        PrintStream sink = new PrintStream(captured, true, StandardCharsets.UTF_8);
        System.setOut(sink);
        System.setErr(sink);
        try {
            int code = Console.run(world, new BufferedReader(new StringReader(String.join("\n", lines))));
            sink.println("exit=" + code);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
