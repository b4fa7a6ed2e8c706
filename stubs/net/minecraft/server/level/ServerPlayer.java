// Stand-in for the host type net.minecraft.server.level.ServerPlayer (skeleton).
package net.minecraft.server.level;

import java.util.Collection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Team;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_ = null;
    public final ServerPlayer.Connection f_8906_ = null;
    public final ServerPlayer.GameModeHolder f_8941_ = null;
    public int f_36078_;
    public float f_36080_;
    public int f_36079_;
    public final AbstractContainerMenu f_36095_ = null;
    public int f_19802_;
    public void m_5661_(Component message, boolean actionBar) {
    }
    public void m_213846_(Component message) {
    }
    public boolean m_20310_(int level) {
        return false;
    }
    public Inventory m_150109_() {
        return null;
    }
    public Object m_36176_(ItemStack stack, boolean flag) {
        return null;
    }
    public Player.Profile m_36316_() {
        return null;
    }
    public FoodData m_36324_() {
        return null;
    }
    public ServerLevel m_284548_() {
        return null;
    }
    public Team m_5647_() {
        return null;
    }
    public String m_6302_() {
        return null;
    }
    public boolean m_5833_() {
        return false;
    }
    public float m_146908_() {
        return 0.0F;
    }
    public float m_146909_() {
        return 0.0F;
    }
    public boolean m_143403_(GameType mode) {
        return false;
    }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
    }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
    public Collection<MobEffectInstance> m_21220_() {
        return null;
    }
    public boolean m_21219_() {
        return false;
    }
    public boolean m_7292_(MobEffectInstance effect) {
        return false;
    }
    public float m_21223_() {
        return 0.0F;
    }
    public float m_6103_() {
        return 0.0F;
    }
    public float m_21233_() {
        return 0.0F;
    }
    public void m_21153_(float health) {
    }
    public void m_7911_(float amount) {
    }
    public int m_6062_() {
        return 0;
    }
    public void m_20301_(int air) {
    }

    public static class Connection {
        public void m_9829_(Packet<?> packet) {
        }
    }

    public static class GameModeHolder {
        public GameType m_9290_() {
            return null;
        }
    }
}
