// Stand-in for the host type net.minecraft.server.MinecraftServer (skeleton).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class MinecraftServer {
    public ServerLevel m_129783_() {
        return null;
    }
    public Iterable<ServerLevel> m_129785_() {
        return null;
    }
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return null;
    }
    public MinecraftServer.PlayerList m_6846_() {
        return null;
    }
    public Path m_129843_(LevelResource resource) {
        return null;
    }
    public Commands m_129892_() {
        return null;
    }
    public CommandSourceStack m_129893_() {
        return null;
    }
    public MinecraftServer.LootData m_278653_() {
        return null;
    }

    public static class LootData {
        public LootTable m_278676_(ResourceLocation id) {
            return null;
        }
    }

    public static class PlayerList {
        public ServerPlayer m_11259_(UUID id) {
            return null;
        }
        public ServerPlayer m_11255_(String name) {
            return null;
        }
        public List<ServerPlayer> m_11314_() {
            return null;
        }
    }
}
