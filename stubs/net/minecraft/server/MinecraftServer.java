// Stand-in for Minecraft's MinecraftServer: the three flat levels, the players, the scoreboard teams, ticking and saving of one world folder.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<String, ServerPlayer> knownPlayers = new LinkedHashMap<>();
    private final List<ServerPlayer> online = new ArrayList<>();
    private final MinecraftServer.PlayerList playerList = new MinecraftServer.PlayerList(online);
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final MinecraftServer.LootData lootData = new MinecraftServer.LootData();
    private final Commands commands;
    private long ticks;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (String path : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
            ServerLevel level = new ServerLevel(this, key);
            levels.put(key, level);
            try {
                level.loadBlocks();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot load " + level.blocksFile(), e);
            }
        }
        this.commands = new Commands();
    }

    public Path worldDir() {
        return worldDir;
    }

    public long ticks() {
        return ticks;
    }

    public Map<String, Team> teams() {
        return teams;
    }

    /** The level with this id ("minecraft:the_end" or "the_end"), or null. */
    public ServerLevel level(String dimId) {
        ResourceLocation id = ResourceLocation.m_135820_(dimId);
        for (ServerLevel level : levels.values()) {
            if (level.m_46472_().m_135782_().equals(id)) {
                return level;
            }
        }
        return null;
    }

    /** One server tick: tick event START, block entities and entities of every level, tick event END, open menus synced or, when no longer valid, closed. */
    public void tick() {
        ticks++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        for (ServerPlayer player : new ArrayList<>(online)) {
            if (player.containerMenu != null && player.containerMenu != player.f_36095_) {
                if (player.containerMenu.m_6875_(player)) {
                    player.containerMenu.m_38946_();
                } else {
                    // Minecraft closes a menu that is no longer valid through closeContainer,
                    // which calls the menu's removed hook; here only the inventory menu is put
                    // back, so that hook never runs.
                    player.containerMenu = player.f_36095_;
                }
            }
        }
    }

    /** Writes every level's saved data and changed blocks, and each player's inventory and persistent data, into the world folder. */
    public void save() {
        try {
            for (ServerLevel level : levels.values()) {
                level.m_8895_().save();
                level.saveBlocks();
            }
            Files.createDirectories(worldDir.resolve("playerdata"));
            for (ServerPlayer player : knownPlayers.values()) {
                // Minecraft saves the player's whole entity data, such as position and health;
                // here only the inventory and ForgeData are saved, so after a restart a returning
                // player starts at the fixed point 0.5, 64, 0.5.
                CompoundTag tag = new CompoundTag();
                tag.m_128365_("Inventory", player.m_150109_().m_36026_(new ListTag()));
                tag.m_128365_("ForgeData", player.getPersistentData());
                try (OutputStream out = Files.newOutputStream(playerFile(player.m_6302_()))) {
                    NbtIo.m_128947_(tag, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot save world " + worldDir, e);
        }
    }

    /** Logs a player in: a new one starts at the overworld spawn, a known one comes back as it left. */
    public ServerPlayer join(String name) {
        ServerPlayer player = onlinePlayer(name);
        if (player != null) {
            return player;
        }
        player = knownPlayers.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            player = new ServerPlayer(this, m_129783_(), name);
            player.setPos(0.5D, 64.0D, 0.5D);
            // A player saved by an earlier run gets its inventory and persistent data back.
            if (Files.exists(playerFile(name))) {
                try (InputStream in = Files.newInputStream(playerFile(name))) {
                    CompoundTag saved = NbtIo.m_128939_(in);
                    player.m_150109_().m_36035_(saved.m_128437_("Inventory", 10));
                    CompoundTag forgeData = saved.m_128469_("ForgeData");
                    for (String key : forgeData.getAllKeys()) {
                        player.getPersistentData().m_128365_(key, forgeData.get(key));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException("cannot load " + playerFile(name), e);
                }
            }
            knownPlayers.put(name.toLowerCase(Locale.ROOT), player);
        }
        player.online = true;
        online.add(player);
        player.m_284548_().m_7967_(player);
        LOGGER.info("{} joined the game", name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private Path playerFile(String name) {
        // Minecraft names player files by UUID, but here they are named by the lowercased name, so
        // a renamed player gets a new, empty file.
        return worldDir.resolve("playerdata").resolve(name.toLowerCase(Locale.ROOT) + ".dat");
    }

    /** Logs a player out; its state is kept for the next join. */
    public void leave(String name) {
        ServerPlayer player = onlinePlayer(name);
        if (player == null) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // On logout Minecraft closes an open menu and calls its removed hook, while here the
        // inventory menu is only put back.
        player.containerMenu = player.f_36095_;
        player.m_284548_().removeEntity(player);
        online.remove(player);
        player.online = false;
        LOGGER.info("{} left the game", name);
    }

    public ServerPlayer onlinePlayer(String name) {
        return playerList.m_11255_(name);
    }

    public ServerLevel m_129783_() {
        return levels.values().iterator().next();
    }
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }
    public MinecraftServer.PlayerList m_6846_() {
        return playerList;
    }
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.path()).normalize();
    }
    public Commands m_129892_() {
        return commands;
    }
    public CommandSourceStack m_129893_() {
        // Minecraft names its console source "Server" and places it at the overworld spawn point;
        // here it is named "console" and sits at a fixed position.
        return new CommandSourceStack(this, m_129783_(), new Vec3(0.5D, 64.0D, 0.5D), 4, "console", null, false);
    }
    public MinecraftServer.LootData m_278653_() {
        return lootData;
    }

    public static class LootData {
        public LootTable m_278676_(ResourceLocation id) {
            return LootTable.TABLES.getOrDefault(id, LootTable.f_79105_);
        }
    }

    public static class PlayerList {
        private final List<ServerPlayer> online;

        PlayerList(List<ServerPlayer> online) {
            this.online = online;
        }

        public ServerPlayer m_11259_(UUID id) {
            for (ServerPlayer player : online) {
                if (player.m_20148_().equals(id)) {
                    return player;
                }
            }
            return null;
        }
        public ServerPlayer m_11255_(String name) {
            for (ServerPlayer player : online) {
                if (player.m_6302_().equalsIgnoreCase(name)) {
                    return player;
                }
            }
            return null;
        }
        public List<ServerPlayer> m_11314_() {
            // Minecraft returns its live player list, while this returns a copy, so later joins
            // and leaves do not show in it.
            return List.copyOf(online);
        }
    }
}
