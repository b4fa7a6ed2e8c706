// Stand-in for Brigadier's StringArgumentType: a single word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class StringArgumentType implements Commands.ArgType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Commands.Parsed parse(String input, int start, CommandSourceStack source) {
        if (greedy) {
            return new Commands.Parsed(input.substring(start), input.length());
        }
        int end = start;
        while (end < input.length() && isWordChar(input.charAt(end))) {
            end++;
        }
        // When no word character is found this stub returns null, whereas Brigadier's word() reads
        // an empty string.
        return end == start ? null : new Commands.Parsed(input.substring(start, end), end);
    }

    // The characters of an unquoted word.
    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
