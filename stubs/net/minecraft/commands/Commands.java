// Stand-in for the host type net.minecraft.commands.Commands (skeleton).
package net.minecraft.commands;

import com.mojang.brigadier.context.CommandContext;
import java.util.function.Predicate;

public class Commands {
    public static Commands.LiteralBuilder m_82127_(String name) {
        return null;
    }
    public static <T> Commands.RequiredBuilder<T> m_82129_(String name, Commands.ArgType<T> type) {
        return null;
    }
    public int m_230957_(CommandSourceStack source, String command) {
        return 0;
    }

    public interface ArgType<T> {
    }

    public interface Command {
        public abstract int run(CommandContext<CommandSourceStack> context);
    }

    public static class Dispatcher {
        public Object register(Commands.LiteralBuilder root) {
            return null;
        }
    }

    public static class LiteralBuilder extends Commands.Node<Commands.LiteralBuilder> {
        public Commands.LiteralBuilder requires(Predicate<CommandSourceStack> requirement) {
            return null;
        }
    }

    public static abstract class Node<B extends Commands.Node<B>> {
        public B then(Commands.Node<?> child) {
            return null;
        }
        public B executes(Commands.Command command) {
            return null;
        }
    }

    public static class RequiredBuilder<T> extends Commands.Node<Commands.RequiredBuilder<T>> {
    }
}
