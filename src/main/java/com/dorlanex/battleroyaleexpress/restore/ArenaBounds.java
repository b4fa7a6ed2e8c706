/*
 * Holds an inclusive block box between two corners. It is built from exactly two arena-boundary
 * markers or, failing that, auto-sized as a square column around the zone center. The auto path
 * sets a vertical window around the heightmap surface and derives the largest radius that
 * ArenaSnapshotService.MAX_CAPTURED_BLOCKS allows for that height. It then shrinks that radius
 * until isCaptureVolumeAllowed accepts the volume. The other methods report the volume, test
 * containment, build an AABB and list the chunks the box touches.
 */
package com.dorlanex.battleroyaleexpress.restore;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record ArenaBounds(BlockPos min, BlockPos max) {
    /**
     * The auto box spans surfaceY-24 to surfaceY+48, which is 73 blocks tall unless the level's
     * height limits cut it.
     */
    private static final int AUTO_DEFAULT_RADIUS = 96;
    private static final int AUTO_MIN_RADIUS = 32;
    private static final int AUTO_HALF_HEIGHT_BELOW = 24;
    private static final int AUTO_HALF_HEIGHT_ABOVE = 48;

    public ArenaBounds {
        min = min.m_7949_();
        max = max.m_7949_();
    }

    /**
     * Needs exactly two ARENA_BOUNDARY markers. Corner order does not matter because each axis
     * takes the smaller value for min and the larger for max, so (10,70,-5) and (0,60,5) give min
     * (0,60,-5) and max (10,70,5).
     */
    public static Optional<ArenaBounds> fromDefinition(ArenaDefinition definition) {
        List<BlockPos> markers = definition.markers().getOrDefault(MarkerType.ARENA_BOUNDARY, List.of());
        if (markers.size() != 2) {
            return Optional.empty();
        }

        BlockPos first = markers.get(0);
        BlockPos second = markers.get(1);
        BlockPos min = new BlockPos(
            Math.min(first.m_123341_(), second.m_123341_()),
            Math.min(first.m_123342_(), second.m_123342_()),
            Math.min(first.m_123343_(), second.m_123343_())
        );
        BlockPos max = new BlockPos(
            Math.max(first.m_123341_(), second.m_123341_()),
            Math.max(first.m_123342_(), second.m_123342_()),
            Math.max(first.m_123343_(), second.m_123343_())
        );
        return Optional.of(new ArenaBounds(min, max));
    }

    /**
     * Explicit markers win. Otherwise the center is the first ZONE_CENTER marker, or
     * definition.corePos() when there is none.
     */
    public static Optional<ArenaBounds> fromDefinition(ServerLevel level, ArenaDefinition definition) {
        Optional<ArenaBounds> explicit = fromDefinition(definition);
        if (explicit.isPresent()) {
            return explicit;
        }

        BlockPos center = definition.markers().getOrDefault(MarkerType.ZONE_CENTER, List.of()).stream()
            .findFirst()
            .orElse(definition.corePos());
        int desiredRadius = AUTO_DEFAULT_RADIUS;
        // A ZoneCenterMarkerBlockEntity raises the radius to the larger of its two configured
        // radii, never below 32: 80 and 120 give 120, while 10 and 20 give 32.
        if (level.m_46805_(center) && level.m_7702_(center) instanceof ZoneCenterMarkerBlockEntity zoneCenter) {
            desiredRadius = Math.max(AUTO_MIN_RADIUS, Math.max(zoneCenter.initialRadius(), zoneCenter.terrainSnapshotRadius()));
        }

        int surfaceY = level.m_6924_(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            center.m_123341_(),
            center.m_123343_()
        );
        int minY = Math.max(level.m_141937_(), surfaceY - AUTO_HALF_HEIGHT_BELOW);
        int maxY = Math.min(level.m_151558_() - 1, surfaceY + AUTO_HALF_HEIGHT_ABOVE);
        // If the height limits collapse the window, the top becomes at most eight blocks above the
        // bottom.
        if (maxY <= minY) {
            maxY = Math.min(level.m_151558_() - 1, minY + 8);
        }

        int heightSpan = Math.max(1, maxY - minY + 1);
        int maxRadiusByVolume = computeMaxRadiusForHeight(heightSpan);
        if (maxRadiusByVolume < AUTO_MIN_RADIUS) {
            return Optional.empty();
        }

        int radius = Mth.m_14045_(desiredRadius, AUTO_MIN_RADIUS, maxRadiusByVolume);
        BlockPos min = new BlockPos(center.m_123341_() - radius, minY, center.m_123343_() - radius);
        BlockPos max = new BlockPos(center.m_123341_() + radius, maxY, center.m_123343_() + radius);
        ArenaBounds bounds = new ArenaBounds(min, max);

        // The square estimate can still be rejected, so the radius drops by one until the volume
        // is allowed or the radius reaches 32. The check after the loop returns empty if even 32
        // fails.
        while (!ArenaSnapshotService.isCaptureVolumeAllowed(bounds.volume()) && radius > AUTO_MIN_RADIUS) {
            radius -= 1;
            min = new BlockPos(center.m_123341_() - radius, minY, center.m_123343_() - radius);
            max = new BlockPos(center.m_123341_() + radius, maxY, center.m_123343_() + radius);
            bounds = new ArenaBounds(min, max);
        }

        if (!ArenaSnapshotService.isCaptureVolumeAllowed(bounds.volume())) {
            return Optional.empty();
        }
        return Optional.of(bounds);
    }

    /**
     * Finds the largest r whose (2r+1)-wide square times heightSpan fits the cap. A cap of
     * 1,000,000 and a span of 73 give an area of 13698.6 and a side of 117.04, so r = floor(116.04
     * / 2) = 58; 117 * 117 * 73 = 999,297 fits.
     */
    private static int computeMaxRadiusForHeight(int heightSpan) {
        double maxHorizontalArea = (double) ArenaSnapshotService.MAX_CAPTURED_BLOCKS / Math.max(1, heightSpan);
        if (maxHorizontalArea <= 1.0D) {
            return 0;
        }
        double maxSide = Math.sqrt(maxHorizontalArea);
        int maxRadius = (int) Math.floor((maxSide - 1.0D) / 2.0D);
        return Math.max(0, maxRadius);
    }

    /**
     * Inclusive on both ends and computed in long; min (0,0,0) to max (2,3,4) is 3 * 4 * 5 = 60.
     */
    public long volume() {
        long sizeX = max.m_123341_() - min.m_123341_() + 1L;
        long sizeY = max.m_123342_() - min.m_123342_() + 1L;
        long sizeZ = max.m_123343_() - min.m_123343_() + 1L;
        return sizeX * sizeY * sizeZ;
    }

    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= min.m_123341_()
            && pos.m_123341_() <= max.m_123341_()
            && pos.m_123342_() >= min.m_123342_()
            && pos.m_123342_() <= max.m_123342_()
            && pos.m_123343_() >= min.m_123343_()
            && pos.m_123343_() <= max.m_123343_();
    }

    /**
     * Treats each edge block as a full cube, so a max x of 10 accepts points up to 11.0, matching
     * toAabb.
     */
    public boolean contains(Vec3 pos) {
        return pos.f_82479_ >= min.m_123341_()
            && pos.f_82479_ <= max.m_123341_() + 1
            && pos.f_82480_ >= min.m_123342_()
            && pos.f_82480_ <= max.m_123342_() + 1
            && pos.f_82481_ >= min.m_123343_()
            && pos.f_82481_ <= max.m_123343_() + 1;
    }

    public AABB toAabb() {
        return new AABB(
            min.m_123341_(),
            min.m_123342_(),
            min.m_123343_(),
            max.m_123341_() + 1.0D,
            max.m_123342_() + 1.0D,
            max.m_123343_() + 1.0D
        );
    }

    /**
     * Adds one ChunkPos.m_45589_ key for every chunk column in the inclusive rectangle of chunk
     * indices.
     */
    public Set<Long> chunkKeys() {
        int minChunkX = Mth.m_14107_(min.m_123341_() / 16.0D);
        int maxChunkX = Mth.m_14107_(max.m_123341_() / 16.0D);
        int minChunkZ = Mth.m_14107_(min.m_123343_() / 16.0D);
        int maxChunkZ = Mth.m_14107_(max.m_123343_() / 16.0D);

        Set<Long> keys = new HashSet<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                keys.add(ChunkPos.m_45589_(chunkX, chunkZ));
            }
        }
        return keys;
    }
}
