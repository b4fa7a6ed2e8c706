// Stand-in for the host type net.minecraft.server.level.ServerLevel (skeleton).
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    public final RandomSource f_46441_ = null;
    public ResourceKey<Level> m_46472_() {
        return null;
    }
    public MinecraftServer m_7654_() {
        return null;
    }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return false;
    }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        return null;
    }
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        return null;
    }
    public Entity m_8791_(UUID id) {
        return null;
    }
    public boolean m_7967_(Entity entity) {
        return false;
    }
    public ServerLevel.DataStorage m_8895_() {
        return null;
    }
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return null;
    }
    public void m_46865_(BlockPos pos) {
    }
    public boolean m_46739_(BlockPos pos) {
        return false;
    }
    public void m_46747_(BlockPos pos) {
    }
    public ServerLevel.Fluid m_6425_(BlockPos pos) {
        return null;
    }
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return 0;
    }
    public int m_141937_() {
        return 0;
    }
    public int m_151558_() {
        return 0;
    }
    public WorldBorder m_6857_() {
        return null;
    }
    public ServerLevel.Difficulty m_6436_(BlockPos pos) {
        return null;
    }
    public ServerLevel.DamageSources m_269111_() {
        return null;
    }
    public int m_8767_(ParticleTypes.Options particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public static class DamageSources {
        public DamageSource m_287287_() {
            return null;
        }
    }

    public static class DataStorage {
        public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
            return null;
        }
    }

    public static class Difficulty {
    }

    public static class Fluid {
        public boolean m_76178_() {
            return false;
        }
    }
}
