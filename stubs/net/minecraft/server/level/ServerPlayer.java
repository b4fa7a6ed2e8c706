// Stand-in for Minecraft's ServerPlayer: a console-played player whose messages, titles and sounds are printed.
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Team;
import org.slf4j.Logger;

public class ServerPlayer extends Player {
    private static final Logger LOGGER = LogUtils.getLogger();

    public final MinecraftServer f_8924_;
    public final ServerPlayer.Connection f_8906_ = new ServerPlayer.Connection(this);
    public final ServerPlayer.GameModeHolder f_8941_ = new ServerPlayer.GameModeHolder();
    public int f_36078_;
    public float f_36080_;
    public int f_36079_;
    public final AbstractContainerMenu f_36095_;
    public int f_19802_;
    public boolean online;
    private final FoodData foodData = new FoodData();
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private int air = 300;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.f_36095_ = new InventoryMenu(inventory);
        this.containerMenu = f_36095_;
    }

    public GameType gameMode() {
        return f_8941_.mode;
    }

    /** Prints one line for this player while it is online. */
    private void print(String channel, String text) {
        if (online) {
            System.out.println("[" + profile.getName() + channel + "] " + text);
        }
    }

    @Override
    public void tick() {
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    @Override
    protected boolean ignoresDamage(DamageSource source) {
        return f_19802_ > 0 || gameMode() == GameType.SPECTATOR || gameMode() == GameType.CREATIVE;
    }

    @Override
    protected void die(DamageSource source) {
        super.die(source);
        LOGGER.info("{} died", profile.getName());
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) {
                m_36176_(stack.m_41777_(), false);
            }
        }
        inventory.m_6211_();
        if (f_36079_ > 0 && level != null) {
            level.addEntity(new ExperienceOrb(level, x, y, z, Math.min(f_36078_ * 7, 100)));
        }
        f_36078_ = 0;
        f_36080_ = 0.0F;
        f_36079_ = 0;
        effects.clear();
        foodData.m_38705_(20);
        foodData.m_38717_(5.0F);
        foodData.m_150378_(0.0F);
        health = maxHealth;
        absorption = 0.0F;
        f_19789_ = 0.0F;
        air = 300;
        m_8999_(f_8924_.m_129783_(), 0.5D, 64.0D, 0.5D, yRot, xRot);
    }

    public void m_5661_(Component message, boolean actionBar) {
        print(actionBar ? " actionbar" : "", message.getString());
    }
    public void m_213846_(Component message) {
        print("", message.getString());
    }
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }
    public Inventory m_150109_() {
        return inventory;
    }
    public Object m_36176_(ItemStack stack, boolean flag) {
        if (stack == null || stack.m_41619_() || level == null) {
            return null;
        }
        ItemEntity drop = new ItemEntity(level, x, y + 1.3D, z, stack);
        drop.m_32010_(40);
        level.addEntity(drop);
        return drop;
    }
    public Player.Profile m_36316_() {
        return profile;
    }
    public FoodData m_36324_() {
        return foodData;
    }
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }
    public Team m_5647_() {
        for (Team team : f_8924_.teams().values()) {
            if (team.m_6809_().contains(profile.getName())) {
                return team;
            }
        }
        return null;
    }
    public String m_6302_() {
        return profile.getName();
    }
    public boolean m_5833_() {
        return gameMode() == GameType.SPECTATOR;
    }
    public float m_146908_() {
        return yRot;
    }
    public float m_146909_() {
        return xRot;
    }
    public boolean m_143403_(GameType mode) {
        if (f_8941_.mode == mode) {
            return false;
        }
        f_8941_.mode = mode;
        return true;
    }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (this.level != level) {
            if (this.level != null && online) {
                this.level.removeEntity(this);
            }
            this.level = level;
            if (online) {
                level.m_7967_(this);
            }
        }
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        sleeping = false;
    }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        print(" sound", sound.id().toString());
    }
    public Collection<MobEffectInstance> m_21220_() {
        return effects;
    }
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    /**
     * Each call appends, so one effect can be listed twice; Minecraft keeps one instance per
     * effect and updates it.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        return effects.add(effect);
    }
    public float m_21223_() {
        return health;
    }
    public float m_6103_() {
        return absorption;
    }
    public float m_21233_() {
        return maxHealth;
    }
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }
    public void m_7911_(float amount) {
        absorption = Math.max(0.0F, amount);
    }
    public int m_6062_() {
        return 300;
    }
    public void m_20301_(int air) {
        this.air = air;
    }

    /** The player's connection: title packets are printed, other packets have no visible effect. */
    public static class Connection {
        private final ServerPlayer player;

        Connection(ServerPlayer player) {
            this.player = player;
        }

        public void m_9829_(Packet<?> packet) {
            if (packet instanceof ClientboundSetTitleTextPacket title) {
                player.print(" title", title.text().getString());
            } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
                player.print(" subtitle", subtitle.text().getString());
            }
        }
    }

    public static class GameModeHolder {
        private GameType mode = GameType.SURVIVAL;

        public GameType m_9290_() {
            return mode;
        }
    }
}
