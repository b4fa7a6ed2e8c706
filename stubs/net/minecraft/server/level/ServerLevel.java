// Stand-in for Minecraft's ServerLevel: one flat level of the server, with its border, saved data, particles and sounds.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private static final int WORLD_LIMIT = 30_000_000;

    public final RandomSource f_46441_;
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final WorldBorder border = new WorldBorder();
    private final ServerLevel.DataStorage dataStorage;
    private final ServerLevel.DamageSources damageSources = new ServerLevel.DamageSources();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
        // The random is seeded from the dimension id's hash, so a dimension repeats the same
        // sequence on each run; Minecraft gives a level an unseeded random.
        this.f_46441_ = RandomSource.create(dimension.m_135782_().toString().hashCode());
        ResourceLocation id = dimension.m_135782_();
        Path dataDir = id.equals(new ResourceLocation("minecraft", "overworld"))
                ? server.worldDir().resolve("data")
                : server.worldDir().resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data");
        this.dataStorage = new ServerLevel.DataStorage(dataDir);
    }

    public String dimensionId() {
        return dimension.m_135782_().toString();
    }

    /** The gzip NBT file that keeps this level's changed blocks and block entities. */
    public Path blocksFile() {
        return server.worldDir().resolve(dimension.m_135782_().m_135815_() + "_blocks.dat");
    }

    public void saveBlocks() throws IOException {
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : changedBlocks().entrySet()) {
            CompoundTag tag = writeState(entry.getValue());
            tag.m_128405_("x", entry.getKey().m_123341_());
            tag.m_128405_("y", entry.getKey().m_123342_());
            tag.m_128405_("z", entry.getKey().m_123343_());
            blockList.add(tag);
        }
        ListTag entityList = new ListTag();
        for (BlockEntity blockEntity : blockEntities().values()) {
            entityList.add(blockEntity.m_187480_());
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Blocks", blockList);
        root.m_128365_("BlockEntities", entityList);
        Files.createDirectories(server.worldDir());
        try (OutputStream out = Files.newOutputStream(blocksFile())) {
            NbtIo.m_128947_(root, out);
        }
    }

    public void loadBlocks() throws IOException {
        if (!Files.exists(blocksFile())) {
            return;
        }
        CompoundTag root;
        try (InputStream in = Files.newInputStream(blocksFile())) {
            root = NbtIo.m_128939_(in);
        }
        for (Tag raw : root.m_128437_("Blocks", 10)) {
            CompoundTag tag = (CompoundTag) raw;
            BlockState state = readState(tag);
            if (state != null) {
                setBlock(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), state);
            }
        }
        for (Tag raw : root.m_128437_("BlockEntities", 10)) {
            CompoundTag tag = (CompoundTag) raw;
            BlockEntity blockEntity = m_7702_(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")));
            if (blockEntity != null) {
                blockEntity.m_142466_(tag);
            }
        }
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().id().toString());
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            tag.m_128359_("facing", state.m_61143_(BlockStateProperties.f_61374_).name().toLowerCase(Locale.ROOT));
        }
        return tag;
    }

    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            return null;
        }
        BlockState state = block.m_49966_();
        if (tag.m_128441_("facing") && state.m_61138_(BlockStateProperties.f_61374_)) {
            state = state.m_61124_(BlockStateProperties.f_61374_, Direction.valueOf(tag.m_128461_("facing").toUpperCase(Locale.ROOT)));
        }
        return state;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }
    public MinecraftServer m_7654_() {
        return server;
    }
    /**
     * Flags are ignored, so no neighbour or client updates follow, unlike Minecraft's setBlock,
     * which acts on them.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state);
    }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The console's client reads this same level, so there is no copy to update.
    }
    /**
     * An entity counts when its position lies in the box; Minecraft tests the entity's bounding
     * box against the box instead.
     */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && area.contains(entity.m_20182_())
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity != except && !entity.isRemoved() && area.contains(entity.m_20182_()) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
    public Entity m_8791_(UUID id) {
        return entityByUuid(id);
    }
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }
    public ServerLevel.DataStorage m_8895_() {
        return dataStorage;
    }
    /**
     * A new LevelChunk is made on each call, unlike Minecraft, which returns the chunk its chunk
     * source holds.
     */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return new LevelChunk(this, chunkX, chunkZ);
    }
    public void m_46865_(BlockPos pos) {
        // Every chunk is always loaded.
    }
    public boolean m_46739_(BlockPos pos) {
        return inBuildHeight(pos) && Math.abs(pos.m_123341_()) < WORLD_LIMIT && Math.abs(pos.m_123343_()) < WORLD_LIMIT;
    }
    public void m_46747_(BlockPos pos) {
        removeBlockEntity(pos);
    }
    public ServerLevel.Fluid m_6425_(BlockPos pos) {
        return ServerLevel.Fluid.EMPTY;
    }
    /**
     * The heightmap type is ignored: the column is scanned down from MAX_Y - 1 to the first
     * non-air block, giving its y + 1, or MIN_Y if all air; Minecraft reads the heightmap of that
     * type.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (m_8055_(new BlockPos(x, y, z)).m_60734_() != Blocks.f_50016_) {
                return y + 1;
            }
        }
        return MIN_Y;
    }
    public int m_141937_() {
        return MIN_Y;
    }
    public int m_151558_() {
        return MAX_Y;
    }
    public WorldBorder m_6857_() {
        return border;
    }
    /**
     * Every position gets an empty Difficulty, where Minecraft works one out from world difficulty
     * and local time.
     */
    public ServerLevel.Difficulty m_6436_(BlockPos pos) {
        return new ServerLevel.Difficulty();
    }
    public ServerLevel.DamageSources m_269111_() {
        return damageSources;
    }
    /**
     * Spread, speed and players are ignored and count is returned; Minecraft sends packets to
     * nearby players and returns how many got them.
     */
    public int m_8767_(ParticleTypes.Options particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        System.out.println(String.format(Locale.ROOT, "[%s particles] %s %d %.2f %.2f %.2f", dimensionId(), particle, count, x, y, z));
        return count;
    }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0D * Math.max(1.0F, volume);
        for (Entity entity : new ArrayList<>(entities())) {
            if (entity instanceof ServerPlayer player && player != except
                    && player.m_20182_().m_82557_(new Vec3(x, y, z)) <= range * range) {
                player.m_6330_(sound, source, volume, pitch);
            }
        }
    }

    public static class DamageSources {
        public DamageSource m_287287_() {
            return new DamageSource(DamageTypes.f_286973_, null);
        }
        public DamageSource generic() {
            return new DamageSource(DamageTypes.GENERIC, null);
        }
        public DamageSource playerAttack(Player player) {
            return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
        }
        public DamageSource mobAttack(LivingEntity mob) {
            return new DamageSource(DamageTypes.MOB_ATTACK, mob);
        }
    }

    /** Saved data of one level, kept in memory and written to <dir>/<name>.dat when dirty. */
    public static class DataStorage {
        private final Path dir;
        private final Map<String, SavedData> loaded = new LinkedHashMap<>();

        DataStorage(Path dir) {
            this.dir = dir;
        }

        public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
            @SuppressWarnings("unchecked")
            T data = (T) loaded.get(name);
            if (data != null) {
                return data;
            }
            Path file = dir.resolve(name + ".dat");
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    data = loader.apply(NbtIo.m_128939_(in).m_128469_("data"));
                } catch (IOException e) {
                    // A read failure throws here, whereas Minecraft logs it and falls back to the
                    // factory.
                    throw new IllegalStateException("cannot read saved data " + file, e);
                }
            } else {
                data = factory.get();
            }
            loaded.put(name, data);
            return data;
        }

        public void save() throws IOException {
            for (Map.Entry<String, SavedData> entry : loaded.entrySet()) {
                if (!entry.getValue().isDirty()) {
                    continue;
                }
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
                Files.createDirectories(dir);
                try (OutputStream out = Files.newOutputStream(dir.resolve(entry.getKey() + ".dat"))) {
                    NbtIo.m_128947_(root, out);
                }
                entry.getValue().setDirty(false);
            }
        }
    }

    public static class Difficulty {
    }

    public static class Fluid {
        static final ServerLevel.Fluid EMPTY = new ServerLevel.Fluid();

        public boolean m_76178_() {
            return true;
        }
    }
}
