// Stand-in for the host type net.minecraft.commands.arguments.coordinates.BlockPosArgument (skeleton).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements Commands.ArgType<Object> {
    public static BlockPosArgument m_118239_() {
        return null;
    }
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return null;
    }
}
