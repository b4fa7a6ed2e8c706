// Stand-in for the host type net.minecraft.commands.CommandSourceStack (skeleton).
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public boolean m_6761_(int level) {
        return false;
    }
    public void m_288197_(Supplier<Component> message, boolean flag) {
    }
    public void m_81352_(Component message) {
    }
    public MinecraftServer m_81377_() {
        return null;
    }
    public ServerLevel m_81372_() {
        return null;
    }
    public Vec3 m_81371_() {
        return null;
    }
    public CommandSourceStack m_81325_(int level) {
        return null;
    }
    public CommandSourceStack m_81324_() {
        return null;
    }
}
