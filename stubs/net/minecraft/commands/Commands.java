// Stand-in for Minecraft's Commands with a small Brigadier: literal and argument nodes, requires, executes.
package net.minecraft.commands;

import com.mojang.brigadier.context.CommandContext;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final Commands.Dispatcher dispatcher = new Commands.Dispatcher();

    public Commands() {
    }

    public Commands.Dispatcher dispatcher() {
        return dispatcher;
    }

    public static Commands.LiteralBuilder m_82127_(String name) {
        return new Commands.LiteralBuilder(name);
    }

    public static <T> Commands.RequiredBuilder<T> m_82129_(String name, Commands.ArgType<T> type) {
        return new Commands.RequiredBuilder<>(name, type);
    }

    // Runs a command line (the leading "/" is optional); a failure prints an error line and gives 0.
    public int m_230957_(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(source, input);
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", input, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    // An argument type reads its value from input at start; null when it does not fit.
    public interface ArgType<T> {
        Commands.Parsed parse(String input, int start, CommandSourceStack source);
    }

    public record Parsed(Object value, int end) {
    }

    public interface Command {
        int run(CommandContext<CommandSourceStack> context);
    }

    public static class Dispatcher {
        private final Commands.LiteralBuilder root = new Commands.LiteralBuilder("");

        /**
         * Returns the builder itself, whereas Brigadier's register builds and returns the command
         * node.
         */
        public Object register(Commands.LiteralBuilder node) {
            root.then(node);
            return node;
        }

        // The longest path of visible nodes that matches the input runs.
        public int execute(CommandSourceStack source, String input) {
            Match match = walk(root, input, 0, new HashMap<>(), source);
            if (match.node() == root) {
                source.m_81352_(Component.m_237113_("Unknown command: " + input));
                return 0;
            }
            if (match.end() != input.length() || match.node().command == null) {
                source.m_81352_(Component.m_237113_("Unknown or incomplete command: "
                        + input.substring(0, match.end()) + "<--[HERE]" + input.substring(match.end())));
                return 0;
            }
            return match.node().command.run(new CommandContext<>(source, match.args()));
        }

        private Match walk(Commands.Node<?> node, String input, int end, Map<String, Object> args, CommandSourceStack source) {
            Match best = new Match(node, end, args);
            int start = end;
            if (node != root) {
                if (end >= input.length() || input.charAt(end) != ' ') {
                    return best;
                }
                start = end + 1;
            }
            for (Commands.Node<?> child : node.children.values()) {
                if (!child.requirement.test(source)) {
                    continue;
                }
                Map<String, Object> childArgs = new HashMap<>(args);
                int childEnd = child.match(input, start, source, childArgs);
                if (childEnd < 0 || childEnd < input.length() && input.charAt(childEnd) != ' ') {
                    continue;
                }
                Match found = walk(child, input, childEnd, childArgs, source);
                if (found.end() > best.end()
                        || found.end() == best.end() && best.node().command == null && found.node().command != null) {
                    best = found;
                }
            }
            return best;
        }

        private record Match(Commands.Node<?> node, int end, Map<String, Object> args) {
        }
    }

    public static class LiteralBuilder extends Commands.Node<Commands.LiteralBuilder> {
        LiteralBuilder(String name) {
            super(name);
        }

        public Commands.LiteralBuilder requires(Predicate<CommandSourceStack> requirement) {
            this.requirement = requirement;
            return this;
        }

        @Override
        int match(String input, int start, CommandSourceStack source, Map<String, Object> args) {
            return input.startsWith(name, start) ? start + name.length() : -1;
        }
    }

    public abstract static class Node<B extends Commands.Node<B>> {
        final String name;
        final Map<String, Commands.Node<?>> children = new LinkedHashMap<>();
        Predicate<CommandSourceStack> requirement = source -> true;
        Commands.Command command;

        Node(String name) {
            this.name = name;
        }

        // Adds a child; a child with the same name as an existing one is merged into it.
        public B then(Commands.Node<?> child) {
            Commands.Node<?> existing = children.get(child.name);
            if (existing == null) {
                children.put(child.name, child);
            } else {
                child.children.values().forEach(existing::then);
                if (child.command != null) {
                    existing.command = child.command;
                }
            }
            return self();
        }

        public B executes(Commands.Command command) {
            this.command = command;
            return self();
        }

        // The end of this node's text in input from start, or -1; puts argument values into args.
        abstract int match(String input, int start, CommandSourceStack source, Map<String, Object> args);

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }

    /**
     * Unlike Brigadier's argument builder, this one has no requires, so an argument node always
     * passes the source check.
     */
    public static class RequiredBuilder<T> extends Commands.Node<Commands.RequiredBuilder<T>> {
        private final Commands.ArgType<T> type;

        RequiredBuilder(String name, Commands.ArgType<T> type) {
            super(name);
            this.type = type;
        }

        @Override
        int match(String input, int start, CommandSourceStack source, Map<String, Object> args) {
            Commands.Parsed parsed = type.parse(input, start, source);
            if (parsed == null) {
                return -1;
            }
            args.put(name, parsed.value());
            return parsed.end();
        }
    }
}
