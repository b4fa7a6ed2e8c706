/*
 * Captures the block state and any block entity tag at every position inside an arena's bounds
 * into an unmodifiable snapshot keyed by packed block position, then writes them back into the
 * level on restore. capture rejects a bad volume before touching the world, visits each chunk key
 * from the bounds, and then walks the box. restore reuses the chunk keys stored in the snapshot
 * and replays each entry.
 */
package com.dorlanex.battleroyaleexpress.restore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ArenaSnapshotService {
    /**
     * An arena of 200 by 100 by 100 blocks sits exactly at this limit, and one more layer makes
     * capture fail.
     */
    public static final int MAX_CAPTURED_BLOCKS = 2_000_000;

    private ArenaSnapshotService() {
    }

    /**
     * Zero or negative volumes fail along with oversized ones, so capture only builds a map for 1
     * to 2,000,000 positions.
     */
    public static boolean isCaptureVolumeAllowed(long volume) {
        return volume > 0L && volume <= MAX_CAPTURED_BLOCKS;
    }

    public static CaptureResult capture(ServerLevel serverLevel, ArenaBounds bounds) {
        long volume = bounds.volume();
        if (!isCaptureVolumeAllowed(volume)) {
            // The failure carries no snapshot, and its message ends with the volume it rejected,
            // for example snapshot_volume_out_of_bounds:2000001.
            return CaptureResult.failure("snapshot_volume_out_of_bounds:" + volume, null);
        }

        // Make sure every chunk covered by the arena is loaded before reading it
        Set<Long> chunkKeys = bounds.chunkKeys();
        for (long chunkKey : chunkKeys) {
            ChunkPos chunkPos = new ChunkPos(chunkKey);
            serverLevel.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
        }

        // The int cast cannot overflow: volume is at most 2,000,000 here, so the initial capacity
        // is at most 2,200,000.
        Map<Long, BlockSnapshot> blockSnapshots = new HashMap<>((int) (volume * 1.1d));
        int blockEntityCount = 0;

        // Min and max are both inclusive, so a box from (0,0,0) to (1,1,1) stores 8 entries.
        for (int x = bounds.min().m_123341_(); x <= bounds.max().m_123341_(); x++) {
            for (int y = bounds.min().m_123342_(); y <= bounds.max().m_123342_(); y++) {
                for (int z = bounds.min().m_123343_(); z <= bounds.max().m_123343_(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = serverLevel.m_8055_(pos);
                    CompoundTag blockEntityTag = null;
                    BlockEntity blockEntity = serverLevel.m_7702_(pos);
                    if (blockEntity != null) {
                        blockEntityTag = blockEntity.m_187480_();
                        // This counts positions that hold a block entity at capture time, whether
                        // or not restore later finds one there.
                        blockEntityCount++;
                    }
                    blockSnapshots.put(pos.m_121878_(), new BlockSnapshot(state, blockEntityTag));
                }
            }
        }

        ArenaSnapshot snapshot = new ArenaSnapshot(bounds, blockSnapshots, chunkKeys, blockEntityCount);
        return CaptureResult.success(snapshot);
    }

    public static ArenaSnapshot emptySnapshot(ArenaBounds bounds) {
        return new ArenaSnapshot(bounds, Map.of(), Set.of(), 0);
    }

    /**
     * Bounds and volume are not checked here, and a snapshot from emptySnapshot loads no chunks,
     * writes nothing and reports zero counts.
     */
    public static RestoreResult restore(ServerLevel serverLevel, ArenaSnapshot snapshot) {
        int restoredBlocks = 0;
        int restoredBlockEntities = 0;

        Set<Long> chunkKeys = new HashSet<>(snapshot.chunkKeys());
        for (long chunkKey : chunkKeys) {
            ChunkPos chunkPos = new ChunkPos(chunkKey);
            serverLevel.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
        }

        for (Map.Entry<Long, BlockSnapshot> entry : snapshot.blocksByPos().entrySet()) {
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            BlockSnapshot blockSnapshot = entry.getValue();
            BlockState current = serverLevel.m_8055_(pos);
            // An unchanged state is not written again, but restoredBlocks still counts it, so the
            // total equals the snapshot's entry count.
            if (!current.equals(blockSnapshot.state())) {
                serverLevel.m_7731_(pos, blockSnapshot.state(), 11);
            }
            restoredBlocks++;

            if (blockSnapshot.blockEntityTag() == null) {
                continue;
            }

            // The tag is applied only if a block entity exists after the state write. Otherwise it
            // is dropped and not counted.
            BlockEntity blockEntity = serverLevel.m_7702_(pos);
            if (blockEntity != null) {
                blockEntity.m_142466_(blockSnapshot.blockEntityTag().m_6426_());
                blockEntity.m_6596_();
                restoredBlockEntities++;
            }
        }

        // Success is always true, and entities=0 is a fixed part of the message.
        return new RestoreResult(true, restoredBlocks, restoredBlockEntities, "snapshot_restore_complete entities=0 block_entities=" + restoredBlockEntities);
    }

    public record ArenaSnapshot(ArenaBounds bounds, Map<Long, BlockSnapshot> blocksByPos, Set<Long> chunkKeys, int blockEntityCount) {
        public ArenaSnapshot {
            // The copies keep later changes to the caller's map or set out of the snapshot, and
            // they reject null keys or values.
            blocksByPos = Map.copyOf(blocksByPos);
            chunkKeys = Set.copyOf(chunkKeys);
        }

        public int blockCount() {
            return blocksByPos.size();
        }
    }

    public record BlockSnapshot(BlockState state, CompoundTag blockEntityTag) {
    }

    public record CaptureResult(boolean success, String message, ArenaSnapshot snapshot) {
        public static CaptureResult success(ArenaSnapshot snapshot) {
            return new CaptureResult(true, "snapshot_capture_complete entities=0 block_entities=" + snapshot.blockEntityCount(), snapshot);
        }

        public static CaptureResult failure(String message, ArenaSnapshot snapshot) {
            return new CaptureResult(false, message, snapshot);
        }
    }

    public record RestoreResult(boolean success, int restoredBlockCount, int restoredBlockEntityCount, String message) {
    }
}
