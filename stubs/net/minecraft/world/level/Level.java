// Stand-in for Minecraft's Level: a flat world (bedrock at -64, stone to 63, air above) with its changed blocks, block entities and entities in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int GROUND_TOP = 63;

    public final boolean f_46443_;
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level() {
        // isClientSide is always false, so every level acts server-side; vanilla sets it true for
        // a client level.
        this.f_46443_ = false;
    }

    /** The flat ground's state at a height. */
    public static BlockState groundState(int y) {
        if (y == MIN_Y) {
            return Blocks.BEDROCK.m_49966_();
        }
        return y > MIN_Y && y <= GROUND_TOP ? Blocks.STONE.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    public static boolean inBuildHeight(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    /** Blocks that differ from the flat ground, by position. */
    public Map<BlockPos, BlockState> changedBlocks() {
        return Collections.unmodifiableMap(blocks);
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    public Collection<Entity> entities() {
        return Collections.unmodifiableCollection(entities.values());
    }

    public Entity entityById(int id) {
        for (Entity entity : entities.values()) {
            if (entity.id == id) {
                return entity;
            }
        }
        return null;
    }

    protected Entity entityByUuid(UUID uuid) {
        return entities.get(uuid);
    }

    public void removeEntity(Entity entity) {
        if (entities.get(entity.m_20148_()) == entity) {
            entities.remove(entity.m_20148_());
        }
        entity.setRemoved(true);
    }

    /** Adds an entity to this level; false when it is already here. */
    public boolean addEntity(Entity entity) {
        if (entities.containsKey(entity.m_20148_())) {
            return false;
        }
        entity.level = this;
        entity.setRemoved(false);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Sets a block: drops the old block entity when the state changes and makes the new one through EntityBlock. */
    protected boolean setBlock(BlockPos pos, BlockState state) {
        if (!inBuildHeight(pos) || state == null) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        BlockEntity oldEntity = blockEntities.get(key);
        boolean changed = !old.equals(state);
        if (!changed && (oldEntity != null || !(state.m_60734_() instanceof EntityBlock))) {
            return false;
        }
        if (changed) {
            if (groundState(key.m_123342_()).equals(state)) {
                blocks.remove(key);
            } else {
                blocks.put(key, state);
            }
            if (oldEntity != null && old.m_60734_() == state.m_60734_()) {
                // The same block in another state (a new facing) keeps its block entity.
                return true;
            }
            if (oldEntity != null) {
                blockEntities.remove(key);
                oldEntity.markRemoved();
            }
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(key, state);
            if (created != null) {
                created.attachTo(this);
                blockEntities.put(key, created);
            }
        }
        return true;
    }

    protected void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.m_7949_());
        if (removed != null) {
            removed.markRemoved();
        }
    }

    /** One game tick: block-entity tickers, then entities. */
    @SuppressWarnings("unchecked")
    public void tick() {
        // Block entities tick before entities here, where a vanilla server level ticks entities
        // first; each ticker is fetched from the block every tick.
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntity> entry : new ArrayList<>(blockEntities.entrySet())) {
            BlockPos pos = entry.getKey();
            BlockEntity blockEntity = entry.getValue();
            BlockState state = m_8055_(pos);
            if (blockEntity.m_58901_() || blockEntities.get(pos) != blockEntity
                    || !(state.m_60734_() instanceof EntityBlock entityBlock)) {
                continue;
            }
            BlockEntityTicker<BlockEntity> ticker = entityBlock.m_142354_(this, state, (BlockEntityType<BlockEntity>) blockEntity.type());
            if (ticker != null) {
                ticker.tick(this, pos, state, blockEntity);
            }
        }
        List<Entity> snapshot = new ArrayList<>(entities.values());
        for (Entity entity : snapshot) {
            if (!entity.isRemoved() && entity.level == this) {
                entity.tick();
            }
        }
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_7949_());
    }
    public BlockState m_8055_(BlockPos pos) {
        if (!inBuildHeight(pos)) {
            // Vanilla gives void air outside the build height; this gives plain air.
            return Blocks.f_50016_.m_49966_();
        }
        BlockState stored = blocks.get(pos.m_7949_());
        return stored != null ? stored : groundState(pos.m_123342_());
    }
    /**
     * Positions outside the build height count too, where vanilla reports them not loaded.
     */
    public boolean m_46805_(BlockPos pos) {
        // Every chunk counts as loaded.
        return true;
    }
    public long m_46467_() {
        return gameTime;
    }
}
