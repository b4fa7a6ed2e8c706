// Stand-in for the Minecraft server console: starts the server with the mod and runs console lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Console {
    private static final Logger LOGGER = LoggerFactory.getLogger(Console.class);
    private static final Pattern AS_PLAYER = Pattern.compile("as\\s+(\\S+)\\s+(/.*)", Pattern.DOTALL);

    private Console() {
    }

    // Runs the server on worldDir with the lines of in until `stop` or the end; returns the exit code.
    public static int run(Path worldDir, BufferedReader in) throws IOException {
        ModLoader.start();
        Entity.resetIds();
        MinecraftServer server = new MinecraftServer(worldDir);
        VanillaCommands.register(server.m_129892_().dispatcher());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().dispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Server started on {}", worldDir);

        String line;
        while ((line = in.readLine()) != null) {
            String text = line.stripLeading();
            if (text.isBlank() || text.startsWith("#")) {
                continue;
            }
            if (text.strip().equals("stop")) {
                break;
            }
            try {
                handle(server, text);
            } catch (RuntimeException e) {
                LOGGER.error("Console line '{}' failed", text, e);
                System.out.println("[console error] " + e);
            }
        }

        LOGGER.info("Stopping the server");
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        LOGGER.info("Server stopped");
        return 0;
    }

    private static void handle(MinecraftServer server, String text) {
        // Only lines starting with a slash reach the command dispatcher here, while Minecraft's
        // server console also runs lines without the slash as commands.
        if (text.startsWith("/")) {
            server.m_129892_().m_230957_(server.m_129893_(), text);
            return;
        }
        String[] words = text.strip().split("\\s+");
        if (words[0].equals("as")) {
            runAs(server, text);
        } else if (words[0].equals("gametest") && words.length == 1) {
            runGameTests();
        } else if (!WorldConsole.handle(server, words) && !ClientConsole.handle(server, words)) {
            System.out.println("[console error] unknown line: " + text);
        }
    }

    private static void runAs(MinecraftServer server, String text) {
        Matcher matcher = AS_PLAYER.matcher(text);
        if (!matcher.matches()) {
            System.out.println("[console error] usage: as <player> /<command>");
            return;
        }
        ServerPlayer player = server.onlinePlayer(matcher.group(1));
        if (player == null) {
            System.out.println("[console error] unknown player: " + matcher.group(1));
            return;
        }
        CommandSourceStack source = new CommandSourceStack(server, player.m_284548_(), player.m_20182_(),
                player.permissionLevel, player.m_6302_(), player, false);
        server.m_129892_().m_230957_(source, matcher.group(2));
    }

    // Runs every @GameTest method of the registered classes, each with its own helper and origin.
    private static void runGameTests() {
        int passed = 0;
        int failed = 0;
        for (Class<?> testClass : ModLoader.gameTestClasses()) {
            Method[] methods = testClass.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                if (!method.isAnnotationPresent(GameTest.class)) {
                    continue;
                }
                GameTestHelper helper = new GameTestHelper(new BlockPos(8 * (passed + failed), 64, 0));
                String failure;
                try {
                    method.setAccessible(true);
                    method.invoke(null, helper);
                    // A test passes here if no failure is recorded by the time the method returns,
                    // while Minecraft's runner ticks a test until it succeeds, fails or times out.
                    failure = helper.failure();
                } catch (InvocationTargetException e) {
                    failure = String.valueOf(e.getCause());
                } catch (ReflectiveOperationException | RuntimeException e) {
                    failure = e.toString();
                }
                if (failure == null) {
                    passed++;
                } else {
                    failed++;
                    System.out.println(method.getName() + ": " + failure);
                }
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
    }
}
