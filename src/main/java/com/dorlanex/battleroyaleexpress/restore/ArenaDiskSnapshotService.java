/*
 * Saves the terrain of a square column around a zone center to NBT files under the world
 * directory, keyed by arena id and dimension, and writes it back into the level on demand. Capture
 * deletes any earlier snapshot for that arena and dimension, then writes one file per chunk
 * holding block state ids in a fixed y, z, x order plus block entity data. It writes the metadata
 * file last, and hasSnapshot and restore both depend on that file. Restore takes the chunk range
 * and Y limits from the metadata rather than recomputing them, because the surface height may have
 * changed since capture. Entities are not saved.
 */
package com.dorlanex.battleroyaleexpress.restore;

import com.dorlanex.battleroyaleexpress.BattleRoyaleExpress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

public final class ArenaDiskSnapshotService {
    /**
     * Files live at <world dir>/battleroyaleexpress/snapshots/<arenaId>/<namespace>/<dimension
     * path>/, with snapshot_meta.nbt beside a chunks folder of c.<x>.<z>.nbt files. FORMAT_VERSION
     * is stored in the metadata as FormatVersion.
     */
    private static final String SNAPSHOT_ROOT_DIR = "battleroyaleexpress";
    private static final String SNAPSHOTS_DIR = "snapshots";
    private static final String META_FILE = "snapshot_meta.nbt";
    private static final String CHUNKS_DIR = "chunks";
    private static final int FORMAT_VERSION = 1;

    // Keep vertical sampling narrow to avoid scanning full min->max height ranges.
    private static final int HALF_HEIGHT_BELOW = 24;
    /**
     * Uses the same offsets as the auto-sized ArenaBounds, giving a window from surfaceY-24 to
     * surfaceY+48.
     */
    private static final int HALF_HEIGHT_ABOVE = 48;

    private ArenaDiskSnapshotService() {}

    /**
     * Only the metadata file is checked, and it is the last file a capture writes.
     */
    public static boolean hasSnapshot(ServerLevel level, UUID arenaId) {
        return Files.exists(snapshotMetaPath(level, arenaId));
    }

    public static CaptureResult captureSnapshot(ServerLevel level, UUID arenaId, BlockPos zoneCenter, int radiusBlocks) {
        int radius = Math.max(1, radiusBlocks);
        ArenaBounds bounds = resolveBounds(level, zoneCenter, radius);
        ChunkBounds chunkBounds = chunkBounds(bounds);

        Path snapshotDir = snapshotDimensionDir(level, arenaId);
        Path chunksDir = snapshotDir.resolve(CHUNKS_DIR);

        long scannedBlocks = 0L;
        int chunkCount = 0;
        try {
            // Clearing the old directory first means stale chunk files from a larger earlier
            // radius cannot survive. It also keeps hasSnapshot false until the new metadata lands.
            if (Files.exists(snapshotDir)) {
                deleteRecursively(snapshotDir);
            }
            Files.createDirectories(chunksDir);

            // Whole chunks are captured, so the saved area extends past the radius to chunk edges.
            // A center x of 0 with radius 20 spans x -20..20, which covers chunks -2..1, so blocks
            // -32..31 are stored.
            for (int chunkX = chunkBounds.minChunkX; chunkX <= chunkBounds.maxChunkX; chunkX++) {
                for (int chunkZ = chunkBounds.minChunkZ; chunkZ <= chunkBounds.maxChunkZ; chunkZ++) {
                    LevelChunk chunk = level.m_6325_(chunkX, chunkZ);
                    ChunkCapture capture = captureChunk(
                        level,
                        chunk,
                        chunkX,
                        chunkZ,
                        bounds.min().m_123342_(),
                        bounds.max().m_123342_()
                    );
                    // Each chunk is written as soon as it is scanned rather than held in memory
                    // until the end.
                    writeCompressedAtomic(capture.tag, chunkFile(chunksDir, chunkX, chunkZ));
                    scannedBlocks += capture.scannedBlocks;
                    chunkCount++;
                }
            }

            // The metadata stores the exact chunk range and the packed MinPos and MaxPos so
            // restore reproduces the captured window. CapturedAtEpochMs and the counts are not
            // read back in this class.
            CompoundTag metaTag = new CompoundTag();
            metaTag.m_128405_("FormatVersion", FORMAT_VERSION);
            metaTag.m_128362_("ArenaId", arenaId);
            metaTag.m_128359_("DimensionId", level.m_46472_().m_135782_().toString());
            metaTag.m_128356_("ZoneCenter", zoneCenter.m_121878_());
            metaTag.m_128405_("RadiusBlocks", radius);
            metaTag.m_128356_("CapturedAtEpochMs", Instant.now().toEpochMilli());
            metaTag.m_128356_("MinPos", bounds.min().m_121878_());
            metaTag.m_128356_("MaxPos", bounds.max().m_121878_());
            metaTag.m_128405_("MinChunkX", chunkBounds.minChunkX);
            metaTag.m_128405_("MaxChunkX", chunkBounds.maxChunkX);
            metaTag.m_128405_("MinChunkZ", chunkBounds.minChunkZ);
            metaTag.m_128405_("MaxChunkZ", chunkBounds.maxChunkZ);
            metaTag.m_128405_("ChunkCount", chunkCount);
            metaTag.m_128356_("ScannedBlocks", scannedBlocks);
            // Written last, so its presence marks a complete set of chunk files.
            writeCompressedAtomic(metaTag, snapshotMetaPath(level, arenaId));

            // entities=0 is fixed text, because no entities are captured.
            return CaptureResult.success(
                "disk_snapshot_saved arena=" + arenaId
                    + " radius=" + radius
                    + " chunks=" + chunkCount
                    + " blocks=" + scannedBlocks
                    + " entities=0"
            );
        } catch (Exception exception) {
            BattleRoyaleExpress.LOGGER.error(
                "BR disk snapshot capture failed arena={} center={} radius={}",
                arenaId,
                zoneCenter,
                radius,
                exception
            );
            return CaptureResult.failure("disk_snapshot_save_failed:" + exception.getClass().getSimpleName());
        }
    }

    /**
     * Fails fast when the metadata is missing; otherwise it restores every chunk in the stored
     * range in x-then-z order.
     */
    public static RestoreResult restoreSnapshot(ServerLevel level, UUID arenaId) {
        Path metaPath = snapshotMetaPath(level, arenaId);
        if (!Files.exists(metaPath)) {
            return RestoreResult.failure("disk_snapshot_missing arena=" + arenaId);
        }

        try {
            CompoundTag metaTag = readCompressed(metaPath);
            int minChunkX = metaTag.m_128451_("MinChunkX");
            int maxChunkX = metaTag.m_128451_("MaxChunkX");
            int minChunkZ = metaTag.m_128451_("MinChunkZ");
            int maxChunkZ = metaTag.m_128451_("MaxChunkZ");
            // Only the Y values of MinPos and MaxPos matter here; they are decoded with
            // BlockPos.m_122022_ from the longs written by m_121878_.
            int minY = BlockPos.m_122022_(metaTag.m_128454_("MinPos")).m_123342_();
            int maxY = BlockPos.m_122022_(metaTag.m_128454_("MaxPos")).m_123342_();
            Path chunksDir = snapshotDimensionDir(level, arenaId).resolve(CHUNKS_DIR);

            long restoredBlocks = 0L;
            int chunkCount = 0;
            int restoredBlockEntities = 0;
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    Path chunkPath = chunkFile(chunksDir, chunkX, chunkZ);
                    // A missing chunk file stops the restore at once, but chunks earlier in the
                    // loop have already been written to the level, so the world can be left partly
                    // restored.
                    if (!Files.exists(chunkPath)) {
                        return RestoreResult.failure("disk_snapshot_chunk_missing x=" + chunkX + " z=" + chunkZ);
                    }
                    ChunkRestore restore = restoreChunk(level, chunkX, chunkZ, minY, maxY, readCompressed(chunkPath));
                    restoredBlocks += restore.restoredBlocks;
                    restoredBlockEntities += restore.restoredBlockEntities;
                    chunkCount++;
                }
            }

            return RestoreResult.success(
                "disk_snapshot_restored arena=" + arenaId
                    + " chunks=" + chunkCount
                    + " blocks=" + restoredBlocks
                    + " block_entities=" + restoredBlockEntities
                    + " entities=0"
            );
        } catch (Exception exception) {
            BattleRoyaleExpress.LOGGER.error("BR disk snapshot restore failed arena={}", arenaId, exception);
            return RestoreResult.failure("disk_snapshot_restore_failed:" + exception.getClass().getSimpleName());
        }
    }

    /**
     * Returns empty when there is no metadata, when RadiusBlocks is absent, or when reading fails;
     * a read failure is logged as a warning.
     */
    public static Optional<Integer> snapshotRadius(ServerLevel level, UUID arenaId) {
        Path metaPath = snapshotMetaPath(level, arenaId);
        if (!Files.exists(metaPath)) {
            return Optional.empty();
        }
        try {
            CompoundTag metaTag = readCompressed(metaPath);
            if (!metaTag.m_128441_("RadiusBlocks")) {
                return Optional.empty();
            }
            return Optional.of(metaTag.m_128451_("RadiusBlocks"));
        } catch (Exception exception) {
            BattleRoyaleExpress.LOGGER.warn("BR snapshot metadata read failed arena={}", arenaId, exception);
            return Optional.empty();
        }
    }

    /**
     * Reads states through the level at each position. The chunk argument is used only for its
     * block entity map.
     */
    private static ChunkCapture captureChunk(
        ServerLevel level,
        LevelChunk chunk,
        int chunkX,
        int chunkZ,
        int minY,
        int maxY
    ) {
        int height = (maxY - minY) + 1;
        // Index order is y, then z, then x, so a position sits at ((y - minY) * 16 + localZ) * 16
        // + localX; y = minY + 1, z 2, x 3 lands at 291. A 73-block window gives 18,688 ints per
        // chunk, and restoreChunk must walk the same order to stay in step.
        int[] stateIds = new int[height * 16 * 16];
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int index = 0;
        int chunkMinX = chunkX << 4;
        int chunkMinZ = chunkZ << 4;

        for (int y = minY; y <= maxY; y++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int localX = 0; localX < 16; localX++) {
                    cursor.m_122178_(chunkMinX + localX, y, chunkMinZ + localZ);
                    stateIds[index++] = Block.m_49956_(level.m_8055_(cursor));
                }
            }
        }

        ListTag blockEntities = new ListTag();
        // The chunk already limits x and z, so block entities are filtered only by the Y window.
        for (BlockEntity blockEntity : chunk.m_62954_().values()) {
            int y = blockEntity.m_58899_().m_123342_();
            if (y < minY || y > maxY) {
                continue;
            }
            blockEntities.add(blockEntity.m_187480_());
        }

        CompoundTag tag = new CompoundTag();
        tag.m_128405_("ChunkX", chunkX);
        tag.m_128405_("ChunkZ", chunkZ);
        tag.m_128405_("MinY", minY);
        tag.m_128405_("MaxY", maxY);
        tag.m_128385_("States", stateIds);
        tag.m_128365_("BlockEntities", blockEntities);
        return new ChunkCapture(tag, stateIds.length);
    }

    private static ChunkRestore restoreChunk(
        ServerLevel level,
        int chunkX,
        int chunkZ,
        int minY,
        int maxY,
        CompoundTag chunkTag
    ) {
        int[] stateIds = chunkTag.m_128465_("States");
        // The stored array must match the Y range from the metadata exactly. A file from a
        // different window throws, and restoreSnapshot reports that as a failure, rather than
        // every block being shifted.
        int expectedSize = (maxY - minY + 1) * 16 * 16;
        if (stateIds.length != expectedSize) {
            throw new IllegalStateException("snapshot_chunk_state_size_mismatch x=" + chunkX + " z=" + chunkZ);
        }

        Map<Long, CompoundTag> blockEntityByPos = new HashMap<>();
        ListTag blockEntityList = chunkTag.m_128437_("BlockEntities", 10);
        for (Tag rawTag : blockEntityList) {
            CompoundTag blockEntityTag = (CompoundTag) rawTag;
            // Keys come from the saved x, y and z fields in each block entity tag, packed with
            // m_121878_ to match the cursor key used in the loop below.
            BlockPos pos = new BlockPos(
                blockEntityTag.m_128451_("x"),
                blockEntityTag.m_128451_("y"),
                blockEntityTag.m_128451_("z")
            );
            blockEntityByPos.put(pos.m_121878_(), blockEntityTag.m_6426_());
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int chunkMinX = chunkX << 4;
        int chunkMinZ = chunkZ << 4;
        long restoredBlocks = 0L;
        int index = 0;

        for (int y = minY; y <= maxY; y++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int localX = 0; localX < 16; localX++) {
                    cursor.m_122178_(chunkMinX + localX, y, chunkMinZ + localZ);
                    BlockState targetState = Block.m_49803_(stateIds[index++]);
                    // Only differing states are set, so positions that already match are not
                    // rewritten.
                    if (!level.m_8055_(cursor).equals(targetState)) {
                        level.m_7731_(cursor, targetState, 11);
                    }

                    long packedPos = cursor.m_121878_();
                    // This clean-up covers only positions the snapshot has no block entity for;
                    // positions listed in the snapshot are left to the second pass.
                    if (!blockEntityByPos.containsKey(packedPos)) {
                        BlockEntity existing = level.m_7702_(cursor);
                        if (existing != null) {
                            level.m_46747_(cursor);
                        }
                    }
                    // Counts every position in the window, not only the ones whose state changed.
                    restoredBlocks++;
                }
            }
        }

        int restoredBlockEntities = 0;
        // Runs after all states are set, so each saved tag is applied to its final block. When no
        // block entity exists, a state passing m_155947_ is set again and looked up once more.
        // Positions that still have none are skipped and left out of the count.
        for (Map.Entry<Long, CompoundTag> entry : blockEntityByPos.entrySet()) {
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity == null) {
                BlockState state = level.m_8055_(pos);
                if (state.m_155947_()) {
                    level.m_7731_(pos, state, 11);
                    blockEntity = level.m_7702_(pos);
                }
            }
            if (blockEntity == null) {
                continue;
            }
            blockEntity.m_142466_(entry.getValue());
            blockEntity.m_6596_();
            restoredBlockEntities++;
        }

        level.m_6325_(chunkX, chunkZ).m_8092_(true);
        return new ChunkRestore(restoredBlocks, restoredBlockEntities);
    }

    /**
     * Uses the same surface-relative window as the auto path in ArenaBounds but takes the radius
     * as given; a surface of 64 gives y 40..112.
     */
    private static ArenaBounds resolveBounds(ServerLevel level, BlockPos center, int radiusBlocks) {
        int clampedRadius = Math.max(1, radiusBlocks);
        int surfaceY = level.m_6924_(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            center.m_123341_(),
            center.m_123343_()
        );
        int minY = Math.max(level.m_141937_(), surfaceY - HALF_HEIGHT_BELOW);
        int maxY = Math.min(level.m_151558_() - 1, surfaceY + HALF_HEIGHT_ABOVE);
        if (maxY <= minY) {
            maxY = Math.min(level.m_151558_() - 1, minY + 8);
        }

        BlockPos min = new BlockPos(center.m_123341_() - clampedRadius, minY, center.m_123343_() - clampedRadius);
        BlockPos max = new BlockPos(center.m_123341_() + clampedRadius, maxY, center.m_123343_() + clampedRadius);
        return new ArenaBounds(min, max);
    }

    private static ChunkBounds chunkBounds(ArenaBounds bounds) {
        // The arithmetic shift divides by 16 rounding toward negative infinity, so x -1 falls in
        // chunk -1 and x -20 in chunk -2.
        int minChunkX = bounds.min().m_123341_() >> 4;
        int maxChunkX = bounds.max().m_123341_() >> 4;
        int minChunkZ = bounds.min().m_123343_() >> 4;
        int maxChunkZ = bounds.max().m_123343_() >> 4;
        return new ChunkBounds(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
    }

    private static Path snapshotMetaPath(ServerLevel level, UUID arenaId) {
        return snapshotDimensionDir(level, arenaId).resolve(META_FILE);
    }

    private static Path snapshotDimensionDir(ServerLevel level, UUID arenaId) {
        Path root = level.m_7654_().m_129843_(LevelResource.f_78182_)
            .resolve(SNAPSHOT_ROOT_DIR)
            .resolve(SNAPSHOTS_DIR)
            .resolve(arenaId.toString());
        ResourceLocation dimensionId = level.m_46472_().m_135782_();
        // The namespace becomes one directory and each non-blank slash-separated part of the path
        // another, so an id ns:a/b maps to .../ns/a/b.
        Path dimensionPath = root.resolve(dimensionId.m_135827_());
        for (String segment : dimensionId.m_135815_().split("/")) {
            if (!segment.isBlank()) {
                dimensionPath = dimensionPath.resolve(segment);
            }
        }
        return dimensionPath;
    }

    private static Path chunkFile(Path chunksDir, int chunkX, int chunkZ) {
        // Chunk (-2, 1) is stored as c.-2.1.nbt.
        return chunksDir.resolve("c." + chunkX + "." + chunkZ + ".nbt");
    }

    /**
     * The tag goes to a .tmp sibling first and is then moved over the target, so an atomic move
     * never exposes a half-written file under the final name. If the atomic move throws an
     * IOException, a plain replacing move is tried instead. NbtIo.m_128947_ here and m_128939_ in
     * readCompressed must stay a matching pair.
     */
    private static void writeCompressedAtomic(CompoundTag tag, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try (OutputStream output = Files.newOutputStream(
            temp,
            StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING,
            StandardOpenOption.WRITE
        )) {
            NbtIo.m_128947_(tag, output);
        }
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static CompoundTag readCompressed(Path path) throws IOException {
        try (InputStream input = Files.newInputStream(path)) {
            return NbtIo.m_128939_(input);
        }
    }

    private static void deleteRecursively(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        // Reverse path order puts each child ahead of its parent, so directories are already empty
        // when deleted. The lambda cannot throw checked exceptions, so IOExceptions travel wrapped
        // in RuntimeException and are unwrapped below.
        try (Stream<Path> stream = Files.walk(root)) {
            stream.sorted(Comparator.reverseOrder())
                .forEach(path -> {
                    try {
                        Files.deleteIfExists(path);
                    } catch (IOException exception) {
                        throw new RuntimeException(exception);
                    }
                });
        } catch (RuntimeException exception) {
            if (exception.getCause() instanceof IOException ioException) {
                throw ioException;
            }
            throw exception;
        }
    }

    private record ChunkBounds(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
    }

    private record ChunkCapture(CompoundTag tag, long scannedBlocks) {
    }

    private record ChunkRestore(long restoredBlocks, int restoredBlockEntities) {
    }

    /**
     * Messages start with a status code, followed either by space-separated key=value pairs or,
     * for caught exceptions, by a colon and the exception's simple class name.
     */
    public record CaptureResult(boolean success, String message) {
        public static CaptureResult success(String message) {
            return new CaptureResult(true, message);
        }

        public static CaptureResult failure(String message) {
            return new CaptureResult(false, message);
        }
    }

    public record RestoreResult(boolean success, String message) {
        public static RestoreResult success(String message) {
            return new RestoreResult(true, message);
        }

        public static RestoreResult failure(String message) {
            return new RestoreResult(false, message);
        }
    }
}
