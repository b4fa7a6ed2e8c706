/*
 * Places loot chests and barrels at random spots inside an arena's battle zone for a match, either
 * in one pass through armArenaLoot or spread over ticks by queueArenaLootArming followed by
 * repeated tickQueuedArenaLootArming calls. Loot marker block entities in the arena supply
 * templates (container kind, loot table id, exportable flag), and each placed container takes one
 * at random; items in exportable ones are tagged with the match id through ExportabilityService.
 * Positions an arena armed are kept per server in GENERATED_CONTAINERS so the next arming, or
 * clearGeneratedContainersForArena, removes them. Unfinished queued work sits in PENDING_ARMING
 * until it finishes or is cancelled. Loot table ids are checked against json files under the
 * lootify config folder and the server's runtime loot data, falling back to DEFAULT_LOOT_TABLE.
 */
package com.dorlanex.battleroyaleexpress.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorlanex.battleroyaleexpress.BattleRoyaleExpress;
import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.LootMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

public final class LootMarkerService {
    /**
     * Used both as the table in the two fallback templates and as the result of resolveLootTable
     * when an id cannot be parsed or found.
     */
    private static final ResourceLocation DEFAULT_LOOT_TABLE = Objects.requireNonNull(ResourceLocation.m_135820_("minecraft:chests/simple_dungeon"));
    /**
     * Containers per 256-block chunk area; multiplied by DENSITY_MULTIPLIER, so the effective rate
     * in computeTargetContainerCount is 0.1 per chunk.
     */
    private static final double BASELINE_BR_CONTAINER_DENSITY_PER_CHUNK = 0.05D;
    private static final double DENSITY_MULTIPLIER = 2.0D;
    /**
     * Bounds the computed target count; see computeTargetContainerCount for the radii at which
     * each bound takes effect.
     */
    private static final int MIN_CONTAINERS_PER_MATCH = 24;
    private static final int MAX_CONTAINERS_PER_MATCH = 1200;
    /**
     * Compared against m_123331_ between a candidate and each accepted placement in
     * isPlacementSpaced; candidates below it are rejected.
     */
    private static final long MIN_CONTAINER_SPACING_SQR = 36L;
    /**
     * Per server, arena id to the positions armed last time, so a later arming or clear can remove
     * them. WeakHashMap lets a server's entry go once the server object is no longer referenced
     * elsewhere.
     */
    private static final Map<MinecraftServer, Map<UUID, List<BlockPos>>> GENERATED_CONTAINERS = new WeakHashMap<>();
    /**
     * Per server, arena id to the one queued arming task for that arena; queuing again for the
     * same arena replaces it after cancelPendingArmingForArena has run.
     */
    private static final Map<MinecraftServer, Map<UUID, PendingArmingTask>> PENDING_ARMING = new WeakHashMap<>();

    private LootMarkerService() {
    }

    /**
     * Runs template collection, clearing, placement generation and arming in a single call,
     * returning counts; the returned processedMarkers and invalidMarkers come from
     * collectTemplates, skippedMissingChunks adds template-time skips to placement-time skips.
     */
    public static ArmResult armArenaLoot(MinecraftServer server, ArenaDefinition arenaDefinition, UUID matchId) {
        ResourceLocation dimensionId = ResourceLocation.m_135820_(arenaDefinition.dimensionId());
        // When parsing the arena's dimension id gives null, an all-zero ArmResult is returned
        // before anything is cleared or placed; the same holds when no level exists for that id.
        if (dimensionId == null) {
            return new ArmResult(0, 0, 0, 0, 0);
        }

        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
        if (level == null) {
            return new ArmResult(0, 0, 0, 0, 0);
        }

        // Templates are read before clearing, so markers are inspected while the previous match's
        // containers are still in place.
        TemplateCollection templateCollection = collectTemplates(level, arenaDefinition);

        // Removing last match's containers first keeps GENERATED_CONTAINERS from holding stale
        // positions once the new list is stored below.
        clearPreviousGeneratedContainers(server, arenaDefinition.arenaId(), level);

        // Marker presence defines quality templates only; match containers are generated across the whole safe zone.
        PlacementContext placementContext = resolvePlacementContext(level, arenaDefinition);
        // radius is at least 8 here, so the target count is at least MIN_CONTAINERS_PER_MATCH.
        int targetContainerCount = computeTargetContainerCount(placementContext.radius());
        // Each returned position already passed canPlaceContainer when generated; the loop checks
        // it again before placing.
        List<BlockPos> placements = generateContainerPlacements(level, placementContext.center(), placementContext.radius(), targetContainerCount);
        LootTableAvailability lootTables = LootTableAvailability.load();
        int armedContainers = 0;
        int markedItemCount = 0;
        int skippedMissingChunks = templateCollection.skippedMissingChunks();
        List<BlockPos> generatedPositions = new ArrayList<>(placements.size());

        // A position whose m_46805_ check still fails after m_46865_ is counted as a skipped
        // chunk; one rejected by canPlaceContainer or lacking the expected block entity is
        // silently dropped, so armedContainers can be lower than placements.size().
        for (BlockPos containerPos : placements) {
            if (!level.m_46805_(containerPos)) {
                level.m_46865_(containerPos);
            }

            if (!level.m_46805_(containerPos)) {
                skippedMissingChunks++;
                continue;
            }

            if (!canPlaceContainer(level, containerPos)) {
                continue;
            }

            // The bound passed is never zero, because collectTemplates adds two fallback templates
            // whenever no marker yields one.
            LootTemplate template = templateCollection.templates().get(level.f_46441_.m_188503_(templateCollection.templates().size()));
            // BARREL templates get f_50618_ and every other container type gets f_50087_;
            // clearPreviousGeneratedContainers matches exactly these two blocks.
            Block containerBlock = template.containerType() == LootMarkerBlockEntity.ContainerType.BARREL
                    ? Blocks.f_50618_
                    : Blocks.f_50087_;

            level.m_7731_(containerPos, containerBlock.m_49966_(), 11);

            BlockEntity containerEntity = level.m_7702_(containerPos);
            // The block entity must be both a RandomizableContainerBlockEntity and a Container; if
            // not, the block stays placed but is not counted or tracked, so later clears will not
            // remove it.
            if (!(containerEntity instanceof RandomizableContainerBlockEntity randomizableContainer) || !(containerEntity instanceof Container container)) {
                continue;
            }

            // Emptying slots first means marking or unmarking below only sees what is present
            // after the loot table is assigned, not leftovers from a reused chest or barrel.
            clearContainer(container);
            randomizableContainer.m_59626_(resolveLootTable(server, lootTables, template.lootTableId()), level.f_46441_.m_188505_());
            randomizableContainer.m_59640_(null);
            // markedItemCount sums stack sizes, not stacks; non-exportable templates have any
            // exportability tag removed from existing stacks instead.
            if (template.exportable()) {
                markedItemCount += markContainerExportables(container, matchId);
            } else {
                clearContainerExportability(container);
            }
            randomizableContainer.m_6596_();
            armedContainers++;
            generatedPositions.add(containerPos.m_7949_());
        }

        // The immutable copy replaces any earlier entry for this arena;
        // clearPreviousGeneratedContainers already removed that entry above.
        GENERATED_CONTAINERS
                .computeIfAbsent(server, ignored -> new HashMap<>())
                .put(arenaDefinition.arenaId(), List.copyOf(generatedPositions));

        return new ArmResult(
                templateCollection.processedMarkers(),
                armedContainers,
                markedItemCount,
                templateCollection.invalidMarkers(),
                skippedMissingChunks
        );
    }

    /**
     * Does the same preparation as armArenaLoot but stores the placements in a PendingArmingTask
     * instead of placing blocks; nothing is armed until tickQueuedArenaLootArming runs for this
     * arena id.
     */
    public static QueueArmResult queueArenaLootArming(MinecraftServer server, ArenaDefinition arenaDefinition, UUID matchId) {
        ResourceLocation dimensionId = ResourceLocation.m_135820_(arenaDefinition.dimensionId());
        if (dimensionId == null) {
            return QueueArmResult.failure("loot_queue_invalid_dimension", 0, 0, 0, 0);
        }

        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
        if (level == null) {
            return QueueArmResult.failure("loot_queue_level_unavailable", 0, 0, 0, 0);
        }

        // On either early failure the returned message names the cause, and no pending task is
        // cancelled or stored.
        TemplateCollection templateCollection = collectTemplates(level, arenaDefinition);
        // Cancelling before clearing matters: the cancel merges positions the old task had already
        // armed into GENERATED_CONTAINERS, and the clear on the next line then removes them. In
        // the reverse order those containers would be left in the world untracked.
        cancelPendingArmingForArena(server, arenaDefinition.arenaId());
        clearPreviousGeneratedContainers(server, arenaDefinition.arenaId(), level);

        PlacementContext placementContext = resolvePlacementContext(level, arenaDefinition);
        int targetContainerCount = computeTargetContainerCount(placementContext.radius());
        List<BlockPos> placements = generateContainerPlacements(
                level,
                placementContext.center(),
                placementContext.radius(),
                targetContainerCount
        );

        LootTableAvailability lootTables = LootTableAvailability.load();
        // The task keeps the loaded loot table set, so later lootify file changes do not affect
        // this queued run.
        PendingArmingTask pendingTask = new PendingArmingTask(
                arenaDefinition.arenaId(),
                matchId,
                level.m_46472_().m_135782_(),
                templateCollection,
                placements,
                lootTables
        );
        // One task per arena; put overwrites the slot that cancelPendingArmingForArena just
        // emptied.
        PENDING_ARMING
                .computeIfAbsent(server, ignored -> new HashMap<>())
                .put(arenaDefinition.arenaId(), pendingTask);

        // queuedPlacements is the number of candidate positions, which may exceed the containers
        // finally armed.
        return QueueArmResult.success(
                "loot_queue_ready",
                templateCollection.processedMarkers(),
                templateCollection.invalidMarkers(),
                templateCollection.skippedMissingChunks(),
                placements.size()
        );
    }

    /**
     * Advances the queued task for arenaId by at most maxOperations placements and reports
     * cumulative progress; callers repeat this until done is true. With no task, or no level for
     * its dimension, an idle result is returned; in the latter case the task is discarded.
     */
    public static ArmingTickResult tickQueuedArenaLootArming(MinecraftServer server, UUID arenaId, int maxOperations) {
        Map<UUID, PendingArmingTask> pendingByArena = PENDING_ARMING.get(server);
        if (pendingByArena == null) {
            return ArmingTickResult.idle();
        }

        PendingArmingTask task = pendingByArena.get(arenaId);
        if (task == null) {
            return ArmingTickResult.idle();
        }

        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, task.dimensionId));
        if (level == null) {
            pendingByArena.remove(arenaId);
            return ArmingTickResult.idle();
        }

        // A zero or negative maxOperations still processes one placement, so repeated calls always
        // make progress.
        int budget = Math.max(1, maxOperations);
        int operations = 0;
        // Every placement consumes one operation whether it is armed or skipped. Example: 307
        // placements at 50 per call finish on the seventh call, with nextPlacementIndex at 307.
        while (operations < budget && task.nextPlacementIndex < task.placements.size()) {
            // The index advances before any check, so a skipped placement is never retried on a
            // later tick.
            BlockPos containerPos = task.placements.get(task.nextPlacementIndex++);
            operations++;

            if (!level.m_46805_(containerPos)) {
                level.m_46865_(containerPos);
            }

            if (!level.m_46805_(containerPos)) {
                task.skippedMissingChunks++;
                continue;
            }

            if (!canPlaceContainer(level, containerPos)) {
                continue;
            }

            LootTemplate template = task.templateCollection.templates().get(level.f_46441_.m_188503_(task.templateCollection.templates().size()));
            Block containerBlock = template.containerType() == LootMarkerBlockEntity.ContainerType.BARREL
                    ? Blocks.f_50618_
                    : Blocks.f_50087_;

            level.m_7731_(containerPos, containerBlock.m_49966_(), 11);

            BlockEntity containerEntity = level.m_7702_(containerPos);
            if (!(containerEntity instanceof RandomizableContainerBlockEntity randomizableContainer) || !(containerEntity instanceof Container container)) {
                continue;
            }

            clearContainer(container);
            randomizableContainer.m_59626_(resolveLootTable(server, task.lootTables, template.lootTableId()), level.f_46441_.m_188505_());
            randomizableContainer.m_59640_(null);
            if (template.exportable()) {
                task.markedItemCount += markContainerExportables(container, task.matchId);
            } else {
                clearContainerExportability(container);
            }
            randomizableContainer.m_6596_();
            task.armedContainers++;
            task.generatedPositions.add(containerPos.m_7949_());
        }

        // Only a finished task publishes its positions to GENERATED_CONTAINERS and leaves
        // PENDING_ARMING; until then isArenaLootArmingPending reports true.
        boolean done = task.nextPlacementIndex >= task.placements.size();
        if (done) {
            GENERATED_CONTAINERS
                    .computeIfAbsent(server, ignored -> new HashMap<>())
                    .put(task.arenaId, List.copyOf(task.generatedPositions));
            pendingByArena.remove(arenaId);
        }

        // processedPlacements is the next index to process, equal to totalPlacements once done.
        return ArmingTickResult.progress(
                done,
                task.nextPlacementIndex,
                task.placements.size(),
                task.armedContainers,
                task.markedItemCount,
                task.skippedMissingChunks
        );
    }

    /**
     * True from queueArenaLootArming until the tick that finishes the task, or until it is
     * cancelled or its level is missing.
     */
    public static boolean isArenaLootArmingPending(MinecraftServer server, UUID arenaId) {
        Map<UUID, PendingArmingTask> pendingByArena = PENDING_ARMING.get(server);
        return pendingByArena != null && pendingByArena.containsKey(arenaId);
    }

    /**
     * Containers the dropped task had already placed are kept in GENERATED_CONTAINERS, so the next
     * clear removes them.
     */
    public static void cancelPendingArmingForArena(MinecraftServer server, UUID arenaId) {
        Map<UUID, PendingArmingTask> pendingByArena = PENDING_ARMING.get(server);
        PendingArmingTask task = pendingByArena != null ? pendingByArena.remove(arenaId) : null;
        if (task != null && !task.generatedPositions.isEmpty()) {
            // merge concatenates with any list already tracked for the arena. Example: tracked [A]
            // and placed [B, C] become [A, B, C].
            GENERATED_CONTAINERS
                    .computeIfAbsent(server, ignored -> new HashMap<>())
                    .merge(arenaId, List.copyOf(task.generatedPositions),
                            (tracked, placed) -> Stream.concat(tracked.stream(), placed.stream()).toList());
        }
    }

    /**
     * Cancels first so positions from an interrupted queued run are merged into the tracked list
     * and removed by the clear.
     */
    public static void clearGeneratedContainersForArena(MinecraftServer server, UUID arenaId, ServerLevel level) {
        cancelPendingArmingForArena(server, arenaId);
        clearPreviousGeneratedContainers(server, arenaId, level);
    }

    /**
     * Tags every non-empty stack and returns the total item count, not slot count. Example: stacks
     * of 3 and 16 give 19; an empty container gives 0 but is still passed to m_6596_.
     */
    public static int markContainerExportables(Container container, UUID matchId) {
        int marked = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            ExportabilityService.markExportable(stack, "loot_container", matchId);
            // Read after markExportable, so the count reflects the stack as tagged.
            marked += stack.m_41613_();
        }

        container.m_6596_();
        return marked;
    }

    /**
     * processedMarkers counts every listed LOOT marker; each is then either skipped for failing
     * m_46805_, counted invalid for lacking a LootMarkerBlockEntity, or turned into a template. So
     * processed equals skipped plus invalid plus templates from markers.
     */
    private static TemplateCollection collectTemplates(ServerLevel level, ArenaDefinition definition) {
        List<BlockPos> lootMarkerPositions = definition.markers().getOrDefault(MarkerType.LOOT, List.of());
        List<LootTemplate> templates = new ArrayList<>();
        int processedMarkers = 0;
        int invalidMarkers = 0;
        int skippedMissingChunks = 0;

        for (BlockPos markerPos : lootMarkerPositions) {
            processedMarkers++;
            // Unlike arming and clearing, this check does not call m_46865_ first, so markers that
            // fail it are skipped rather than loaded.
            if (!level.m_46805_(markerPos)) {
                skippedMissingChunks++;
                continue;
            }

            BlockEntity markerEntity = level.m_7702_(markerPos);
            if (!(markerEntity instanceof LootMarkerBlockEntity lootMarker)) {
                invalidMarkers++;
                continue;
            }

            templates.add(new LootTemplate(lootMarker.containerType(), lootMarker.lootTableId(), lootMarker.exportable()));
        }

        // Both fallbacks use the default table and are exportable, giving an even chest/barrel mix
        // when no marker yields a template.
        if (templates.isEmpty()) {
            templates.add(new LootTemplate(LootMarkerBlockEntity.ContainerType.CHEST, DEFAULT_LOOT_TABLE.toString(), true));
            templates.add(new LootTemplate(LootMarkerBlockEntity.ContainerType.BARREL, DEFAULT_LOOT_TABLE.toString(), true));
        }

        return new TemplateCollection(processedMarkers, invalidMarkers, skippedMissingChunks, List.copyOf(templates));
    }

    /**
     * Center is the first ZONE_CENTER marker, else the arena's corePos. Radius is
     * battleZoneRadius, replaced by the zone center block entity's initialRadius when that entity
     * is present, and both are raised to at least 8.
     */
    private static PlacementContext resolvePlacementContext(ServerLevel level, ArenaDefinition definition) {
        BlockPos centerPos = definition.markers().getOrDefault(MarkerType.ZONE_CENTER, List.of())
                .stream()
                .findFirst()
                .orElse(definition.corePos());

        int configuredRadius = Math.max(8, definition.battleZoneRadius());
        if (level.m_46805_(centerPos) && level.m_7702_(centerPos) instanceof ZoneCenterMarkerBlockEntity zoneCenter) {
            configuredRadius = Math.max(8, zoneCenter.initialRadius());
        }

        // Example: centerPos (10, 64, -3) becomes (10.5, 65.0, -2.5). generateContainerPlacements
        // reads only f_82479_ and f_82481_ of this vector.
        Vec3 center = new Vec3(centerPos.m_123341_() + 0.5D, centerPos.m_123342_() + 1.0D, centerPos.m_123343_() + 0.5D);
        return new PlacementContext(center, configuredRadius);
    }

    /**
     * Approximates the zone as a circle measured in 256-block chunk areas, scales it by 0.1
     * containers per chunk, rounds, then clamps to 24..1200. Example: radius 500 gives about 3068
     * chunks and 307 containers; radius 8 gives 0 before clamping, so 24. Radii below about 140
     * hit the 24 floor, and about 989 or more hit the 1200 cap.
     */
    private static int computeTargetContainerCount(double radius) {
        double areaChunks = (Math.PI * radius * radius) / 256.0D;
        int computed = (int) Math.round(areaChunks * BASELINE_BR_CONTAINER_DENSITY_PER_CHUNK * DENSITY_MULTIPLIER);
        return Mth.m_14045_(computed, MIN_CONTAINERS_PER_MATCH, MAX_CONTAINERS_PER_MATCH);
    }

    /**
     * Samples random points in the disc, drops heights near m_141937_ or m_151558_, candidates too
     * close to accepted ones and spots rejected by canPlaceContainer, and stops at targetCount or
     * after targetCount * 24 attempts. The result may therefore hold fewer than targetCount
     * positions.
     */
    private static List<BlockPos> generateContainerPlacements(ServerLevel level, Vec3 center, double radius, int targetCount) {
        // Callers here pass a radius of at least 8 and a count of at least 24, so this empty
        // result is not reached from them.
        if (targetCount <= 0 || radius < 4.0D) {
            return List.of();
        }

        List<BlockPos> placements = new ArrayList<>(targetCount);
        int maxAttempts = targetCount * 24;
        for (int attempt = 0; attempt < maxAttempts && placements.size() < targetCount; attempt++) {
            // Without the square root below, half of all candidates would fall within radius/2, a
            // quarter of the area; with it, a draw of 0.25 maps to distance 0.5 * radius.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Square-root bias spreads candidates more evenly in a circular area.
            double distance = Math.sqrt(level.f_46441_.m_188500_()) * radius;
            int x = Mth.m_14107_(center.f_82479_ + Math.cos(angle) * distance);
            int z = Mth.m_14107_(center.f_82481_ + Math.sin(angle) * distance);

            // The column is tested at m_141937_ height before the heightmap is queried for it.
            if (!level.m_46739_(new BlockPos(x, level.m_141937_(), z))) {
                continue;
            }

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Y comes from the MOTION_BLOCKING_NO_LEAVES heightmap, so the container sits on the
            // top surface ignoring leaves.
            if (y <= level.m_141937_() + 1 || y >= level.m_151558_() - 2) {
                continue;
            }

            BlockPos candidate = new BlockPos(x, y, z);
            // Spacing is checked before canPlaceContainer, the cheaper test first; it scans every
            // accepted placement, so cost grows with the square of the count.
            if (!isPlacementSpaced(placements, candidate)) {
                continue;
            }

            if (!canPlaceContainer(level, candidate)) {
                continue;
            }

            placements.add(candidate.m_7949_());
        }

        return List.copyOf(placements);
    }

    /**
     * Linear scan; an empty list accepts any candidate.
     */
    private static boolean isPlacementSpaced(List<BlockPos> placements, BlockPos candidate) {
        for (BlockPos placement : placements) {
            if (placement.m_123331_(candidate) < MIN_CONTAINER_SPACING_SQR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires m_46739_ for the spot and the block above, m_76178_ fluid state at the spot and
     * below, the spot's block to be a chest, barrel or m_247087_, the shape above to be m_83281_,
     * and the shape below not to be m_83281_.
     */
    private static boolean canPlaceContainer(ServerLevel level, BlockPos pos) {
        if (!level.m_46739_(pos) || !level.m_46739_(pos.m_7494_())) {
            return false;
        }

        if (!level.m_6425_(pos).m_76178_()) {
            return false;
        }

        Block block = level.m_8055_(pos).m_60734_();
        // An existing chest or barrel counts as usable, so a spot holding one passes the re-check
        // at arming time and is re-armed in place.
        boolean alreadyContainer = block == Blocks.f_50087_ || block == Blocks.f_50618_;
        boolean replaceable = level.m_8055_(pos).m_247087_();
        if (!alreadyContainer && !replaceable) {
            return false;
        }

        // Both the position above and the position below are tested, so a spot at a surface passes
        // only if the block beneath provides a non-m_83281_ shape.
        if (!level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
            return false;
        }

        BlockPos below = pos.m_7495_();
        if (!level.m_46739_(below)) {
            return false;
        }

        if (!level.m_6425_(below).m_76178_()) {
            return false;
        }

        return !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }

    /**
     * Returns the parsed id when it appears in the lootify scan or in runtime loot data; an
     * unparseable or unknown id falls back to DEFAULT_LOOT_TABLE, so the container always gets
     * some table.
     */
    private static ResourceLocation resolveLootTable(MinecraftServer server, LootTableAvailability availability, String lootTableId) {
        ResourceLocation parsed = ResourceLocation.m_135820_(lootTableId);
        if (parsed == null) {
            return DEFAULT_LOOT_TABLE;
        }

        // The lootify set is checked first; the runtime lookup runs only when it misses.
        if (availability.contains(parsed) || existsInRuntimeLootData(server, parsed)) {
            return parsed;
        }

        return DEFAULT_LOOT_TABLE;
    }

    /**
     * Any result other than the LootTable.f_79105_ instance is treated as an existing table.
     */
    private static boolean existsInRuntimeLootData(MinecraftServer server, ResourceLocation lootTableId) {
        LootTable lootTable = server.m_278653_().m_278676_(lootTableId);
        return lootTable != LootTable.f_79105_;
    }

    /**
     * The arena's entry is removed before the loop. A position in an unloaded chunk loads it first,
     * as arming does, and is skipped only if it still fails. Only spots still holding a chest or
     * barrel are touched; other blocks now at those positions are left alone.
     */
    private static void clearPreviousGeneratedContainers(MinecraftServer server, UUID arenaId, ServerLevel level) {
        // With no entry for the server or arena, nothing is removed and the method returns at
        // once.
        Map<UUID, List<BlockPos>> generatedByArena = GENERATED_CONTAINERS.get(server);
        if (generatedByArena == null) {
            return;
        }

        List<BlockPos> previous = generatedByArena.remove(arenaId);
        if (previous == null || previous.isEmpty()) {
            return;
        }

        for (BlockPos pos : previous) {
            if (!level.m_46805_(pos)) {
                level.m_46865_(pos);
            }

            if (!level.m_46805_(pos)) {
                continue;
            }

            // A position whose block was replaced since arming is skipped, and after this method
            // it is no longer tracked either.
            Block block = level.m_8055_(pos).m_60734_();
            if (block != Blocks.f_50087_ && block != Blocks.f_50618_) {
                continue;
            }

            // Slots are emptied before the block is replaced with f_50016_, so the container's
            // items are gone before the block changes.
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof Container container) {
                clearContainer(container);
            }

            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        }
    }

    /**
     * Sets every slot to ItemStack.f_41583_ and then calls m_6596_ once for the whole container.
     */
    private static void clearContainer(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            container.m_6836_(slot, ItemStack.f_41583_);
        }
        container.m_6596_();
    }

    /**
     * Counterpart of markContainerExportables for non-exportable templates; empty slots are left
     * as they are.
     */
    private static void clearContainerExportability(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            ExportabilityService.clearExportability(stack);
        }
        container.m_6596_();
    }

    /**
     * One container blueprint taken from a loot marker, or from the fallback pair in
     * collectTemplates.
     */
    private record LootTemplate(LootMarkerBlockEntity.ContainerType containerType, String lootTableId, boolean exportable) {
    }

    /**
     * Counts from collectTemplates plus the immutable template list; templates is never empty.
     */
    private record TemplateCollection(int processedMarkers, int invalidMarkers, int skippedMissingChunks, List<LootTemplate> templates) {
    }

    /**
     * Disc used for random placement; radius is at least 8.
     */
    private record PlacementContext(Vec3 center, double radius) {
    }

    /**
     * Set of ids found under the lootify config folder, used by resolveLootTable as a first
     * membership check.
     */
    private record LootTableAvailability(Set<ResourceLocation> lootifyLootTables) {
        /**
         * Scans the lootify config folder on every call: armArenaLoot loads it each time, while a
         * queued task keeps the set loaded at queue time. A missing folder gives an empty set,
         * leaving every id to the runtime lookup. An I/O error during the walk, such as an
         * unreadable subfolder, keeps whatever was collected before it.
         */
        private static LootTableAvailability load() {
            Path lootifyConfigDir = FMLPaths.GAMEDIR.get().resolve("config").resolve("lootify");
            if (!Files.isDirectory(lootifyConfigDir)) {
                return new LootTableAvailability(Set.of());
            }

            Set<ResourceLocation> lootTables = new HashSet<>();
            // Files.walk visits subfolders recursively; each regular .json file feeds both the
            // path-based and the content-based extraction.
            try (Stream<Path> stream = Files.walk(lootifyConfigDir)) {
                stream
                        .filter(Files::isRegularFile)
                        .filter(path -> path.toString().endsWith(".json"))
                        .forEach(path -> {
                            // Path extraction runs before the file is parsed, so a file with
                            // malformed json still contributes the id implied by its location.
                            extractFromPath(lootifyConfigDir, path, lootTables);
                            extractFromFile(path, lootTables);
                        });
            } catch (IOException | UncheckedIOException exception) {
                BattleRoyaleExpress.LOGGER.warn("BR lootify scan failed: {}", exception.getMessage());
            }

            return new LootTableAvailability(Set.copyOf(lootTables));
        }

        /**
         * Finds a data/<namespace>/loot_tables/<path> pattern in the path relative to the lootify
         * folder and adds namespace:path with .json removed. Example:
         * pack/data/foo/loot_tables/chests/bar.json gives foo:chests/bar.
         */
        private static void extractFromPath(Path root, Path path, Set<ResourceLocation> out) {
            Path relative = root.relativize(path);
            String normalized = relative.toString().replace('\\', '/');
            String[] segments = normalized.split("/");

            // index + 3 < length makes sure at least one segment follows loot_tables; the scan
            // continues after a match, so a path can yield more than one id.
            for (int index = 0; index + 3 < segments.length; index++) {
                if (!"data".equals(segments[index]) || !"loot_tables".equals(segments[index + 2])) {
                    continue;
                }

                String namespace = segments[index + 1];
                StringBuilder pathBuilder = new StringBuilder();
                for (int segmentIndex = index + 3; segmentIndex < segments.length; segmentIndex++) {
                    if (pathBuilder.length() > 0) {
                        pathBuilder.append('/');
                    }
                    pathBuilder.append(segments[segmentIndex]);
                }
                String tablePath = pathBuilder.toString();
                if (tablePath.endsWith(".json")) {
                    tablePath = tablePath.substring(0, tablePath.length() - 5);
                }

                ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + tablePath);
                if (id != null) {
                    out.add(id);
                }
            }
        }

        /**
         * Parses the whole file and collects ids from it; read or parse failures leave out only
         * this file's content.
         */
        private static void extractFromFile(Path path, Set<ResourceLocation> out) {
            try (Reader reader = Files.newBufferedReader(path)) {
                JsonElement root = JsonParser.parseReader(reader);
                collectResourceLocations(root, out);
            } catch (IOException | RuntimeException ignored) {
                // Skip malformed files while scanning lootify configs.
            }
        }

        /**
         * Walks the json tree recursively, treating every object key and every string value that
         * parses as a ResourceLocation as an available id. So any id mentioned anywhere in a
         * lootify file counts as present, not just table definitions.
         */
        private static void collectResourceLocations(JsonElement element, Set<ResourceLocation> out) {
            if (element == null || element.isJsonNull()) {
                return;
            }

            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    tryAddResourceLocation(entry.getKey(), out);
                    collectResourceLocations(entry.getValue(), out);
                }
                return;
            }

            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (JsonElement entry : array) {
                    collectResourceLocations(entry, out);
                }
                return;
            }

            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                tryAddResourceLocation(element.getAsString(), out);
            }
        }

        /**
         * Blank or null input is ignored; surrounding whitespace is trimmed before parsing, and
         * values that parse to null are dropped.
         */
        private static void tryAddResourceLocation(String rawValue, Set<ResourceLocation> out) {
            if (rawValue == null || rawValue.isBlank()) {
                return;
            }

            ResourceLocation id = ResourceLocation.m_135820_(rawValue.trim());
            if (id != null) {
                out.add(id);
            }
        }

        private boolean contains(ResourceLocation lootTableId) {
            return lootifyLootTables.contains(lootTableId);
        }
    }

    /**
     * Mutable state for one queued arming run, owned by PENDING_ARMING and advanced by
     * tickQueuedArenaLootArming.
     */
    private static final class PendingArmingTask {
        private final UUID arenaId;
        private final UUID matchId;
        private final ResourceLocation dimensionId;
        private final TemplateCollection templateCollection;
        private final List<BlockPos> placements;
        private final LootTableAvailability lootTables;
        private final List<BlockPos> generatedPositions;
        /**
         * Index of the next placement to process; placements before it have been armed or skipped.
         */
        private int nextPlacementIndex;
        private int armedContainers;
        private int markedItemCount;
        private int skippedMissingChunks;

        private PendingArmingTask(UUID arenaId,
                                  UUID matchId,
                                  ResourceLocation dimensionId,
                                  TemplateCollection templateCollection,
                                  List<BlockPos> placements,
                                  LootTableAvailability lootTables) {
            this.arenaId = arenaId;
            this.matchId = matchId;
            this.dimensionId = dimensionId;
            this.templateCollection = templateCollection;
            this.placements = List.copyOf(placements);
            this.lootTables = lootTables;
            this.generatedPositions = new ArrayList<>(placements.size());
            this.nextPlacementIndex = 0;
            this.armedContainers = 0;
            this.markedItemCount = 0;
            // Seeded with marker skips from collectTemplates so the final total matches how
            // armArenaLoot counts.
            this.skippedMissingChunks = templateCollection.skippedMissingChunks();
        }
    }

    /**
     * Result of armArenaLoot; all fields are zero when the dimension or level cannot be resolved.
     */
    public record ArmResult(int processedMarkers, int armedContainers, int markedItemCount, int invalidMarkers, int skippedMissingChunks) {
    }

    /**
     * Result of queueArenaLootArming; the message is a fixed key such as loot_queue_ready or one
     * of the two failure keys.
     */
    public record QueueArmResult(
            boolean success,
            String message,
            int processedMarkers,
            int invalidMarkers,
            int skippedMissingChunks,
            int queuedPlacements
    ) {
        public static QueueArmResult success(String message,
                                             int processedMarkers,
                                             int invalidMarkers,
                                             int skippedMissingChunks,
                                             int queuedPlacements) {
            return new QueueArmResult(true, message, processedMarkers, invalidMarkers, skippedMissingChunks, queuedPlacements);
        }

        public static QueueArmResult failure(String message,
                                             int processedMarkers,
                                             int invalidMarkers,
                                             int skippedMissingChunks,
                                             int queuedPlacements) {
            return new QueueArmResult(false, message, processedMarkers, invalidMarkers, skippedMissingChunks, queuedPlacements);
        }
    }

    /**
     * Progress report from tickQueuedArenaLootArming; counts are cumulative for the task, not per
     * call.
     */
    public record ArmingTickResult(
            boolean pending,
            boolean done,
            int processedPlacements,
            int totalPlacements,
            int armedContainers,
            int markedItemCount,
            int skippedMissingChunks
    ) {
        /**
         * pending false with done true, so a caller waiting for done stops when no task exists for
         * the arena.
         */
        public static ArmingTickResult idle() {
            return new ArmingTickResult(false, true, 0, 0, 0, 0, 0);
        }

        public static ArmingTickResult progress(boolean done,
                                                int processedPlacements,
                                                int totalPlacements,
                                                int armedContainers,
                                                int markedItemCount,
                                                int skippedMissingChunks) {
            return new ArmingTickResult(
                    true,
                    done,
                    processedPlacements,
                    totalPlacements,
                    armedContainers,
                    markedItemCount,
                    skippedMissingChunks
            );
        }
    }
}
