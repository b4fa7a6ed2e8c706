// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or player), where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 pos;
    private final int permission;
    private final String name;
    private final ServerPlayer player;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 pos, int permission, String name,
            ServerPlayer player, boolean silent) {
        this.server = server;
        this.level = level;
        this.pos = pos;
        this.permission = permission;
        this.name = name;
        this.player = player;
        this.silent = silent;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    // Feedback line "[name] text".
    public void m_288197_(Supplier<Component> message, boolean flag) {
        // Prints to standard output and ignores the flag, whereas Minecraft sends the message to
        // the source and, when the flag is set, also to operators.
        if (!silent) {
            System.out.println("[" + name + "] " + message.get().getString());
        }
    }

    // Failure line "[name error] text".
    public void m_81352_(Component message) {
        if (!silent) {
            System.out.println("[" + name + " error] " + message.getString());
        }
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return pos;
    }

    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(server, this.level, pos, level, name, player, silent);
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, level, pos, permission, name, player, true);
    }

    // The same source, run in another level (execute in).
    public CommandSourceStack inLevel(ServerLevel level) {
        return new CommandSourceStack(server, level, pos, permission, name, player, silent);
    }

    public String name() {
        return name;
    }

    public ServerPlayer player() {
        return player;
    }
}
