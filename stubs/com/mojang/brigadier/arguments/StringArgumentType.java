// Stand-in for the host type com.mojang.brigadier.arguments.StringArgumentType (skeleton).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.Commands;

public class StringArgumentType implements Commands.ArgType<String> {
    public static StringArgumentType word() {
        return null;
    }
    public static StringArgumentType greedyString() {
        return null;
    }
    public static String getString(CommandContext<?> context, String name) {
        return null;
    }
}
