// Stand-in for Minecraft's BlockPosArgument: "x y z" as integers, where ~ counts from the source position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements Commands.ArgType<Object> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockPos.class);
    }

    @Override
    public Commands.Parsed parse(String input, int start, CommandSourceStack source) {
        Vec3 origin = source.m_81371_();
        double[] from = {origin.f_82479_, origin.f_82480_, origin.f_82481_};
        int[] coords = new int[3];
        int cursor = start;
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (cursor >= input.length() || input.charAt(cursor) != ' ') {
                    return null;
                }
                cursor++;
            }
            int end = input.indexOf(' ', cursor);
            end = end < 0 ? input.length() : end;
            Integer value = coordinate(input.substring(cursor, end), from[i]);
            if (value == null) {
                return null;
            }
            coords[i] = value;
            cursor = end;
        }
        return new Commands.Parsed(new BlockPos(coords[0], coords[1], coords[2]), cursor);
    }

    private static Integer coordinate(String token, double from) {
        try {
            // Accepts only ~ with an optional number, or a plain integer, so ^ local coordinates,
            // which Minecraft's block position argument takes, give null here.
            if (token.matches("~(-?[0-9]+(\\.[0-9]+)?)?")) {
                double offset = token.length() == 1 ? 0.0D : Double.parseDouble(token.substring(1));
                return (int) Math.floor(from + offset);
            }
            return token.matches("-?[0-9]+") ? Integer.parseInt(token) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
