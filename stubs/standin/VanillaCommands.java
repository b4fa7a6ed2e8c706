// Stand-in for the vanilla commands the mod and its users run: execute in … run, tp and data merge block.
package standin;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class VanillaCommands {
    // The permission the host gives these commands.
    private static final int PERMISSION = 2;

    // One word up to the next space, as a dimension id is written.
    private static final Commands.ArgType<String> TOKEN = (input, start, source) -> {
        int end = input.indexOf(' ', start);
        end = end < 0 ? input.length() : end;
        return end == start ? null : new Commands.Parsed(input.substring(start, end), end);
    };

    private static final Commands.ArgType<Double> NUMBER = (input, start, source) -> {
        Commands.Parsed token = TOKEN.parse(input, start, source);
        try {
            // Double.parseDouble also takes NaN, Infinity, hex floats and a trailing d or f, but
            // not ~ or ^. Vanilla coordinate arguments reject the former and accept the latter.
            return token == null ? null : new Commands.Parsed(Double.parseDouble((String) token.value()), token.end());
        } catch (NumberFormatException e) {
            return null;
        }
    };

    private VanillaCommands() {
    }

    /** Registers the commands on the server's dispatcher, as the server does before the mods add theirs. */
    public static void register(Commands.Dispatcher dispatcher) {
        dispatcher.register(Commands.m_82127_("execute").requires(source -> source.m_6761_(PERMISSION))
                .then(Commands.m_82127_("in").then(Commands.m_82129_("dimension", TOKEN)
                        .then(Commands.m_82127_("run").then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                .executes(context -> executeIn(dispatcher, context)))))));
        // Only one form is registered: a plain player name, then five absolute numbers including
        // the rotation. Vanilla tp also takes entity selectors, relative coordinates, an entity
        // destination and forms without a rotation.
        dispatcher.register(Commands.m_82127_("tp").requires(source -> source.m_6761_(PERMISSION))
                .then(Commands.m_82129_("target", StringArgumentType.word())
                        .then(Commands.m_82129_("x", NUMBER).then(Commands.m_82129_("y", NUMBER).then(Commands.m_82129_("z", NUMBER)
                                .then(Commands.m_82129_("yaw", NUMBER).then(Commands.m_82129_("pitch", NUMBER)
                                        .executes(VanillaCommands::teleport))))))));
        dispatcher.register(Commands.m_82127_("data").requires(source -> source.m_6761_(PERMISSION))
                .then(Commands.m_82127_("merge").then(Commands.m_82127_("block")
                        .then(Commands.m_82129_("targetPos", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("nbt", StringArgumentType.greedyString())
                                        .executes(VanillaCommands::mergeBlock))))));
    }

    // Runs the rest of the line with the source moved into the named level.
    private static int executeIn(Commands.Dispatcher dispatcher, CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String dimension = context.getArgument("dimension", String.class);
        ServerLevel level = source.m_81377_().level(dimension);
        if (level == null) {
            source.m_81352_(Component.m_237113_("Unknown dimension: " + dimension));
            return 0;
        }
        return dispatcher.execute(source.inLevel(level), StringArgumentType.getString(context, "command"));
    }

    // Moves the named player to x y z with that rotation, in the source's level.
    private static int teleport(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String name = StringArgumentType.getString(context, "target");
        ServerPlayer player = source.m_81377_().onlinePlayer(name);
        if (player == null) {
            source.m_81352_(Component.m_237113_("No player was found"));
            return 0;
        }
        double x = context.getArgument("x", Double.class);
        double y = context.getArgument("y", Double.class);
        double z = context.getArgument("z", Double.class);
        player.m_8999_(source.m_81372_(), x, y, z, context.getArgument("yaw", Double.class).floatValue(),
                context.getArgument("pitch", Double.class).floatValue());
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                player.m_6302_(), x, y, z)), true);
        return 1;
    }

    // Merges the compound into the block entity's saved tag and loads the result back into it.
    private static int mergeBlock(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        BlockPos pos = BlockPosArgument.m_264582_(context, "targetPos");
        ServerLevel level = source.m_81372_();
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) {
            source.m_81352_(Component.m_237113_("The target block is not a block entity"));
            return 0;
        }
        CompoundTag patch;
        try {
            // The compound is parsed only when the command runs, so a malformed one gives a
            // failure message and 0. Vanilla's compound argument rejects it while the line is
            // parsed.
            patch = Snbt.parseCompound(StringArgumentType.getString(context, "nbt"));
        } catch (IllegalArgumentException e) {
            source.m_81352_(Component.m_237113_("Invalid NBT: " + e.getMessage()));
            return 0;
        }
        CompoundTag old = blockEntity.m_187482_();
        CompoundTag merged = merge(old.copy(), patch);
        if (merged.equals(old)) {
            source.m_81352_(Component.m_237113_("Nothing changed. The specified properties already have these values"));
            return 0;
        }
        blockEntity.m_142466_(merged);
        blockEntity.m_6596_();
        BlockState state = level.m_8055_(pos);
        level.m_7260_(pos, state, state, 3);
        source.m_288197_(() -> Component.m_237113_("Modified block data of " + pos.m_123341_() + ", " + pos.m_123342_()
                + ", " + pos.m_123343_()), true);
        return 1;
    }

    // A compound under the same key in both merges key by key; any other value replaces the old one.
    private static CompoundTag merge(CompoundTag into, CompoundTag patch) {
        for (String key : patch.getAllKeys()) {
            if (patch.get(key) instanceof CompoundTag child && into.get(key) instanceof CompoundTag existing) {
                merge(existing, child);
            } else {
                into.m_128365_(key, patch.get(key).copy());
            }
        }
        return into;
    }
}
