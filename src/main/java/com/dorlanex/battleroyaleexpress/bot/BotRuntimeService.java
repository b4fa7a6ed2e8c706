/*
 * Spawns mobs as bots to fill empty participant slots in an arena match, then steers them every
 * few ticks toward enemies, back into the zone, or around a patrol area. prepareAndSpawnBots
 * clears the arena's previous bots and resolves the dimension. It asks BotRosterService and
 * BotFillPlanner how many bot teams of which sizes are needed, places each team at a spawn anchor
 * and records the result as an ActiveBotMatch keyed by arena id; a failure partway through
 * despawns whatever was already spawned. tick walks every recorded match, and tickMatch drives
 * each bot's targeting, patrol and anti-stuck recovery through per-bot StuckTracker state. Every
 * public instance method is synchronized, so the arena map and per-match state change only under
 * the service's lock.
 */
package com.dorlanex.battleroyaleexpress.bot;

import com.dorlanex.battleroyaleexpress.BattleRoyaleExpress;
import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.config.BREConfig;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.queue.QueueState;
import com.dorlanex.battleroyaleexpress.team.BRTeamRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class BotRuntimeService {
    /**
     * Persistent-data keys written onto each spawned bot by tagManagedMetadata; only TAG_PROFILE
     * is read back in this class, by movementSpeed.
     */
    private static final String TAG_ARENA_ID = "breArenaId";
    private static final String TAG_MATCH_ID = "breMatchId";
    private static final String TAG_TEAM_ID = "breTeamId";
    /**
     * Receives the same team id as TAG_TEAM_ID, so code reading either key sees the same team.
     */
    private static final String TAG_TEAM_ID_LEGACY = "brTeamId";
    private static final String TAG_IS_BOT = "breBot";
    private static final String TAG_PROFILE = "breProfile";
    private static final String TAG_MANAGED = "breManaged";

    /**
     * tickMatch only runs AI for a bot when its f_19797_ counter is a multiple of this.
     * applyAntiStuck adds this value to stillTicks per still call, so the stuck thresholds below
     * count in these steps.
     */
    private static final int AI_TICK_INTERVAL = 10;
    /**
     * With steps of 10, a bot must fail to move on 10 consecutive AI passes to reach the one-time
     * re-path, and on 20 passes (STUCK_TELEPORT_TICKS) to be teleported.
     */
    private static final int STUCK_WARN_TICKS = 100;
    private static final int STUCK_TELEPORT_TICKS = 200;
    /**
     * Squared to 2304 in findNearestHostileTarget, so candidates more than 48 blocks away are
     * never picked.
     */
    private static final double TARGET_RANGE_BLOCKS = 48.0D;
    /**
     * Squared distance, so a move below about 0.22 blocks between AI passes counts as standing
     * still.
     */
    private static final double MOVEMENT_EPSILON_SQR = 0.05D;
    private static final double PATROL_MIN_DISTANCE_BLOCKS = 5.0D;
    private static final double PATROL_MAX_DISTANCE_BLOCKS = 18.0D;
    private static final int PATROL_REPATH_TICKS = 40;
    /**
     * Squared distance, so a patrol point counts as reached within 3 blocks.
     */
    private static final double PATROL_REACHED_DISTANCE_SQR = 9.0D;
    /**
     * Patrol candidates whose squared distance from the match anchor exceeds 96 * 96 are rejected
     * by choosePatrolTarget.
     */
    private static final double MAX_ANCHOR_DRIFT_BLOCKS = 96.0D;
    /**
     * One service per server. Weak keys let a server object that is no longer referenced drop its
     * entry, and removeServer drops it explicitly.
     */
    private static final Map<MinecraftServer, BotRuntimeService> INSTANCES = new WeakHashMap<>();

    /**
     * Keyed by arena id, so each arena has at most one bot-filled match; prepareAndSpawnBots
     * replaces the entry and despawnArenaBots removes it.
     */
    private final Map<UUID, ActiveBotMatch> activeMatchesByArena = new HashMap<>();

    private BotRuntimeService() {
    }

    /**
     * Creates the service lazily on first request, so every caller for the same server shares one
     * arena map.
     */
    public static BotRuntimeService forServer(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, ignored -> new BotRuntimeService());
    }

    public static void removeServer(MinecraftServer server) {
        INSTANCES.remove(server);
    }

    /**
     * Returns a SpawnOutcome instead of throwing. Each failure path reports how far it got:
     * planned teams, teams already spawned, bots spawned, invalid roster entries and spawn anchors
     * available.
     */
    public synchronized SpawnOutcome prepareAndSpawnBots(MinecraftServer server,
                                                         ArenaDefinition arenaDefinition,
                                                         QueueState queueState,
                                                         UUID matchId) {
        // Runs first, so a re-spawn always replaces the arena's earlier bots. Because the entry is
        // removed here, any failure return below leaves the arena with no tracked bots.
        despawnArenaBots(arenaDefinition.arenaId(), server);

        Optional<ServerLevel> levelOptional = resolveArenaLevel(server, arenaDefinition);
        if (levelOptional.isEmpty()) {
            return SpawnOutcome.failure(
                    "bot_spawn_failed_invalid_dimension",
                    queueState.participantCount(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            );
        }

        ServerLevel level = levelOptional.get();
        BotRosterService.RosterResult rosterResult = BotRosterService.collectTemplates(level, arenaDefinition);
        // The fill target is the total participant count wanted, humans included; the planner
        // turns it into the missing count and a list of bot team sizes.
        int targetParticipants = resolveBotFillTargetParticipants(queueState, rosterResult.configuredBotTarget());
        BotFillPlanner.FillPlan fillPlan = BotFillPlanner.planForTarget(queueState, targetParticipants);
        // The roster is still collected before this check, so the "not required" outcome can
        // report invalid roster entries even when no bots are spawned.
        if (!arenaDefinition.allowMobFill() || fillPlan.missingParticipants() <= 0) {
            return SpawnOutcome.success(
                    "bot_fill_not_required",
                    fillPlan.humanParticipants(),
                    fillPlan.missingParticipants(),
                    0,
                    0,
                    0,
                    rosterResult.invalidRosterEntries(),
                    0
            );
        }

        // Both failure messages mean no usable template. Configured entries that all failed
        // validation give the invalid-entries message; a roster with nothing configured gives the
        // empty-roster one. This check also keeps spawnBotTeam from taking a modulo by zero.
        if (rosterResult.templates().isEmpty()) {
            return SpawnOutcome.failure(
                    rosterResult.configuredEntries() > 0
                            ? "bot_spawn_failed_invalid_roster_entries"
                            : "bot_spawn_failed_empty_roster",
                    fillPlan.humanParticipants(),
                    fillPlan.missingParticipants(),
                    fillPlan.botTeamSizes().size(),
                    0,
                    0,
                    rosterResult.invalidRosterEntries(),
                    0
            );
        }

        int plannedTeams = fillPlan.botTeamSizes().size();
        // Anchor i is used for planned team i, so the list is indexed in the same order as
        // fillPlan.botTeamSizes().
        List<BlockPos> botSpawnAnchors = resolveBotSpawnAnchors(level, arenaDefinition, plannedTeams);
        if (botSpawnAnchors.size() < plannedTeams) {
            return SpawnOutcome.failure(
                    "bot_spawn_failed_insufficient_bot_spawns_required="
                            + plannedTeams + "/available=" + botSpawnAnchors.size(),
                    fillPlan.humanParticipants(),
                    fillPlan.missingParticipants(),
                    plannedTeams,
                    0,
                    0,
                    rosterResult.invalidRosterEntries(),
                    botSpawnAnchors.size()
            );
        }

        List<UUID> spawnedEntityIds = new ArrayList<>();
        // Starts with every queued human mapped to their queue team. Bots are added below, so
        // targeting works across both humans and bots with a single map.
        Map<UUID, UUID> participantTeamByEntity = createHumanParticipantMap(queueState);
        // Shared across teams so templates are handed out round-robin over the whole fill rather
        // than restarting for each team.
        int templateCursor = 0;

        for (int teamIndex = 0; teamIndex < plannedTeams; teamIndex++) {
            int teamSize = fillPlan.botTeamSizes().get(teamIndex);
            // A non-positive size from the planner aborts the whole fill and despawns the teams
            // already placed, instead of skipping that team.
            if (teamSize <= 0) {
                despawnEntityIds(server, spawnedEntityIds);
                return SpawnOutcome.failure(
                        "bot_spawn_failed_invalid_team_size",
                        fillPlan.humanParticipants(),
                        fillPlan.missingParticipants(),
                        plannedTeams,
                        teamIndex,
                        spawnedEntityIds.size(),
                        rosterResult.invalidRosterEntries(),
                        botSpawnAnchors.size()
                );
            }

            // Each bot team gets a fresh random id, so no bot team shares an id with a human queue
            // team or with another bot team.
            UUID teamId = UUID.randomUUID();
            BlockPos teamSpawnMarker = botSpawnAnchors.get(teamIndex);
            SpawnTeamResult spawnedTeamResult = spawnBotTeam(
                    level,
                    teamSpawnMarker,
                    arenaDefinition.arenaId(),
                    matchId,
                    teamId,
                    rosterResult.templates(),
                    templateCursor,
                    teamSize
            );
            List<UUID> spawnedTeamMembers = spawnedTeamResult.memberIds();
            templateCursor = spawnedTeamResult.nextTemplateIndex();

            // A team comes up short when a template yields a non-Mob entity or the level refuses
            // the mob. The members that did spawn are added first so the rollback despawns them
            // too, and the reported count includes them.
            if (spawnedTeamMembers.size() != teamSize) {
                spawnedEntityIds.addAll(spawnedTeamMembers);
                despawnEntityIds(server, spawnedEntityIds);
                return SpawnOutcome.failure(
                        "bot_spawn_failed_incomplete_team_spawn",
                        fillPlan.humanParticipants(),
                        fillPlan.missingParticipants(),
                        plannedTeams,
                        teamIndex,
                        spawnedEntityIds.size(),
                        rosterResult.invalidRosterEntries(),
                        botSpawnAnchors.size()
                );
            }

            spawnedEntityIds.addAll(spawnedTeamMembers);
            for (UUID botEntityId : spawnedTeamMembers) {
                participantTeamByEntity.put(botEntityId, teamId);
            }
        }

        // The dimension id stored here is what tick later uses to find the level again, and the
        // anchor is fixed for the match's patrol and recovery logic.
        ActiveBotMatch activeMatch = new ActiveBotMatch(
                matchId,
                arenaDefinition.arenaId(),
                level.m_46472_().m_135782_(),
                resolveAnchorPosition(arenaDefinition),
                participantTeamByEntity,
                spawnedEntityIds
        );
        activeMatchesByArena.put(arenaDefinition.arenaId(), activeMatch);

        return SpawnOutcome.success(
                "bot_spawn_ready",
                fillPlan.humanParticipants(),
                fillPlan.missingParticipants(),
                plannedTeams,
                plannedTeams,
                spawnedEntityIds.size(),
                rosterResult.invalidRosterEntries(),
                botSpawnAnchors.size()
        );
    }

    /**
     * With a configured target, bots are capped to the queue's free room. For example humans 6,
     * max 8 and a target of 4 give room 2, so 6 + 2 = 8. Otherwise the config flag either fills to
     * maxParticipants or only tops up to minParticipants; humans 3 with min 6 gives 6, and humans
     * above the minimum give no bots.
     */
    private static int resolveBotFillTargetParticipants(QueueState queueState, int configuredBotTarget) {
        if (configuredBotTarget > 0) {
            int humans = queueState.participantCount();
            int availableRoom = Math.max(0, queueState.maxParticipants() - humans);
            int cappedBots = Math.min(configuredBotTarget, availableRoom);
            return humans + cappedBots;
        }

        if (BREConfig.COMMON.botFillToMaxParticipants.get()) {
            return queueState.maxParticipants();
        }
        return Math.max(queueState.participantCount(), queueState.minParticipants());
    }

    public synchronized void tick(MinecraftServer server) {
        // Iterates a copy of the values. A match whose dimension cannot be resolved is skipped
        // this tick but stays tracked.
        for (ActiveBotMatch match : List.copyOf(activeMatchesByArena.values())) {
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, match.dimensionId));
            if (level == null) {
                continue;
            }

            tickMatch(server, level, match);
        }
    }

    /**
     * Removes the tracking entry before despawning. The returned count only covers entities still
     * found and passing m_6084_, so it can be lower than the number tracked.
     */
    public synchronized int despawnArenaBots(UUID arenaId, MinecraftServer server) {
        ActiveBotMatch removed = activeMatchesByArena.remove(arenaId);
        if (removed == null) {
            return 0;
        }

        return despawnEntityIds(server, removed.botEntityIds);
    }

    public synchronized int despawnAll(MinecraftServer server) {
        int despawned = 0;
        // Iterates a copy of the keys because despawnArenaBots removes from the map during the
        // loop.
        for (UUID arenaId : List.copyOf(activeMatchesByArena.keySet())) {
            despawned += despawnArenaBots(arenaId, server);
        }
        return despawned;
    }

    /**
     * The snapshot record makes unmodifiable copies, so later removals by tickMatch do not show
     * through to callers.
     */
    public synchronized Optional<BotMatchSnapshot> snapshotForArena(UUID arenaId) {
        ActiveBotMatch activeMatch = activeMatchesByArena.get(arenaId);
        if (activeMatch == null) {
            return Optional.empty();
        }

        return Optional.of(new BotMatchSnapshot(
                activeMatch.matchId,
                activeMatch.arenaId,
                activeMatch.dimensionId,
                activeMatch.anchorPos,
                activeMatch.participantTeamByEntity,
                activeMatch.botEntityIds
        ));
    }

    public synchronized boolean isTrackedBot(UUID arenaId, UUID botId) {
        ActiveBotMatch activeMatch = activeMatchesByArena.get(arenaId);
        return activeMatch != null && activeMatch.botEntityIds.contains(botId);
    }

    /**
     * Returns false only when the arena has no tracked match; bots that are no longer found are
     * silently skipped, and the result is still true.
     */
    public synchronized boolean setArenaBotsAiEnabled(UUID arenaId, MinecraftServer server, boolean enabled) {
        ActiveBotMatch activeMatch = activeMatchesByArena.get(arenaId);
        if (activeMatch == null) {
            return false;
        }

        for (UUID botId : List.copyOf(activeMatch.botEntityIds)) {
            Entity botEntity = findEntity(server, botId);
            if (botEntity instanceof Mob bot) {
                // Both calls receive the inverse of enabled, matching the pair made with true at
                // spawn time. Bots therefore stay in that state until this is called with enabled
                // set to true.
                bot.m_21557_(!enabled);
                bot.m_20331_(!enabled);
            }
        }
        return true;
    }

    private static Optional<ServerLevel> resolveArenaLevel(MinecraftServer server, ArenaDefinition arenaDefinition) {
        // An unparsable dimension string and an unknown level both end up as an empty Optional.
        ResourceLocation dimensionId = ResourceLocation.m_135820_(arenaDefinition.dimensionId());
        if (dimensionId == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId)));
    }

    /**
     * A member listed under two teams keeps whichever team is visited last.
     */
    private static Map<UUID, UUID> createHumanParticipantMap(QueueState queueState) {
        Map<UUID, UUID> participantTeams = new HashMap<>();
        for (BRTeamRuntime teamRuntime : queueState.teamsView().values()) {
            for (UUID memberUuid : teamRuntime.memberUuids()) {
                participantTeams.put(memberUuid, teamRuntime.teamId());
            }
        }
        return participantTeams;
    }

    /**
     * Priority is the first ZONE_CENTER marker, then the first BOT_SPAWN marker, then the arena's
     * core position. The same order is used for the match anchor and the fallback ring center.
     */
    private static BlockPos resolveAnchorPosition(ArenaDefinition arenaDefinition) {
        List<BlockPos> zoneCenters = arenaDefinition.markers().getOrDefault(MarkerType.ZONE_CENTER, List.of());
        if (!zoneCenters.isEmpty()) {
            return zoneCenters.get(0);
        }

        List<BlockPos> botSpawns = arenaDefinition.markers().getOrDefault(MarkerType.BOT_SPAWN, List.of());
        if (!botSpawns.isEmpty()) {
            return botSpawns.get(0);
        }

        return arenaDefinition.corePos();
    }

    private static List<BlockPos> resolveBotSpawnAnchors(ServerLevel level,
                                                         ArenaDefinition arenaDefinition,
                                                         int plannedTeams) {
        List<BlockPos> anchors = new ArrayList<>();
        // Only BOT_SPAWN markers that pass the level's m_46805_ check are kept, in marker order;
        // extra markers beyond plannedTeams are returned but not used.
        anchors.addAll(arenaDefinition.markers().getOrDefault(MarkerType.BOT_SPAWN, List.of()).stream()
                .filter(level::m_46805_)
                .toList());

        if (anchors.size() >= plannedTeams || plannedTeams <= 0) {
            return List.copyOf(anchors);
        }

        // Not enough loaded markers: place the missing anchors on a ring around the arena anchor.
        BlockPos anchorCenter = resolveAnchorPosition(arenaDefinition);
        // For example, 3 planned teams with 1 usable marker need 2 more. absoluteIndex is 1 and
        // then 2, giving angles 2π·1/8 and 2π·2/8 (45° and 90°) at radius 20 + (index / 8)·4 = 20.
        // The radius grows 4 blocks per 8 anchors and stops at 64. The divisor is at least 8, so
        // few teams still get well-spaced points.
        int fallbackTargetCount = plannedTeams - anchors.size();
        for (int index = 0; index < fallbackTargetCount; index++) {
            int absoluteIndex = anchors.size();
            double angle = (Math.PI * 2.0D * absoluteIndex) / Math.max(8, plannedTeams);
            int radius = Math.min(64, 20 + ((absoluteIndex / 8) * 4));
            int x = Mth.m_14107_(anchorCenter.m_123341_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(anchorCenter.m_123343_() + Math.sin(angle) * radius);
            // Y comes from the column's surface heightmap, so ring points follow the terrain
            // instead of the anchor's height.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            anchors.add(findSafeBotSpawn(level, candidate));
        }

        return List.copyOf(anchors);
    }

    private static BlockPos findSafeBotSpawn(ServerLevel level, BlockPos candidate) {
        // The marker-style position is turned into feet one block above, searched for headroom,
        // then converted back to a block position.
        Vec3 safe = findFreeHeadroom(level, new Vec3(candidate.m_123341_() + 0.5D, candidate.m_123342_() + 1.0D, candidate.m_123343_() + 0.5D));
        return BlockPos.m_274446_(safe).m_7949_();
    }

    /**
     * Returns the members that actually joined the level plus the advanced template cursor. The
     * cursor moves for every attempt, including failed ones. For example, with 3 templates, a
     * start of 4 and a team size of 2, templates 1 and 2 are used and 6 is returned.
     */
    private static SpawnTeamResult spawnBotTeam(ServerLevel level,
                                                BlockPos spawnMarkerPos,
                                                UUID arenaId,
                                                UUID matchId,
                                                UUID teamId,
                                                List<BotTemplate> templates,
                                                int startTemplateIndex,
                                                int teamSize) {
        List<UUID> memberIds = new ArrayList<>(teamSize);
        int templateIndex = startTemplateIndex;
        for (int memberIndex = 0; memberIndex < teamSize; memberIndex++) {
            BotTemplate template = templates.get(templateIndex % templates.size());
            templateIndex++;
            Entity entity = template.entityType().m_20615_(level);
            // A template whose entity is not a Mob is skipped without retrying, which leaves the
            // team short and makes the caller roll back the fill.
            if (!(entity instanceof Mob mob)) {
                continue;
            }

            // The ring position depends on memberIndex, so a skipped member leaves its slot on the
            // ring empty rather than shifting later members.
            Vec3 spawnPos = computeSpawnPosition(level, spawnMarkerPos, memberIndex, teamSize);
            BlockPos spawnBlockPos = BlockPos.m_274446_(spawnPos);
            mob.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            mob.m_6518_(level, level.m_6436_(spawnBlockPos), MobSpawnType.EVENT, null, null);
            mob.m_21530_();
            // Spawned with the same pair of calls that setArenaBotsAiEnabled makes with enabled =
            // false, which that method can later reverse.
            mob.m_21557_(true);
            mob.m_20331_(true);
            // The tags are written before the add attempt, so a mob the level refuses is still
            // tagged but is not returned as a member.
            tagManagedMetadata(mob, arenaId, matchId, teamId, template.profile());

            // Only mobs the level accepts are counted; rejected ones are simply dropped, which is
            // what makes the size check in prepareAndSpawnBots fail.
            if (level.m_7967_(mob)) {
                memberIds.add(mob.m_20148_());
            }
        }
        return new SpawnTeamResult(List.copyOf(memberIds), templateIndex);
    }

    private void tickMatch(MinecraftServer server, ServerLevel level, ActiveBotMatch match) {
        // Iterates a copy because removeBotFromTracking may shrink the list during the loop.
        for (UUID botId : List.copyOf(match.botEntityIds)) {
            Entity botEntity = level.m_8791_(botId);
            if (botEntity == null) {
                // Bots not found in the match level build up a counter per id; it is cleared as
                // soon as the bot is found again.
                match.missingEntityTicks.merge(botId, AI_TICK_INTERVAL, Integer::sum);
                continue;
            }
            match.missingEntityTicks.remove(botId);

            // A bot that is no longer a Mob or fails m_6084_ is dropped from every per-match map,
            // which also removes it as a target for other bots.
            if (!(botEntity instanceof Mob bot) || !bot.m_6084_()) {
                removeBotFromTracking(match, botId);
                continue;
            }

            // The gate uses each bot's own f_19797_ counter, so bots spawned on different ticks
            // run their AI on different ticks.
            if ((bot.f_19797_ % AI_TICK_INTERVAL) != 0) {
                continue;
            }

            UUID botTeamId = match.participantTeamByEntity.get(botId);
            // Bots with no team entry, or for which m_21525_ is true, get no steering from here.
            if (botTeamId == null || bot.m_21525_()) {
                continue;
            }

            MatchRuntimeService.ZoneSnapshot zoneSnapshot = MatchRuntimeService.forServer(server)
                    .zoneForArena(match.arenaId)
                    .orElse(null);
            // Leaving the zone takes priority over combat: the target is cleared and the bot heads
            // for the zone center at speed 1.2. Without a zone snapshot this branch is skipped and
            // nothing restricts the bot to a zone.
            if (zoneSnapshot != null && !zoneSnapshot.contains(bot.m_20182_())) {
                Vec3 zoneCenter = zoneSnapshot.center();
                bot.m_21573_().m_26519_(zoneCenter.f_82479_, zoneCenter.f_82480_, zoneCenter.f_82481_, 1.2D);
                bot.m_6710_(null);
                applyAntiStuck(level, match, bot, null);
                continue;
            }

            LivingEntity target = bot.m_5448_();
            // The current target is re-checked every pass, so a target that dies, changes level,
            // turns friendly or goes out of sight is dropped before a new search.
            if (!isValidHostileTarget(server, level, match, bot, botId, botTeamId, target)) {
                target = null;
                bot.m_6710_(null);
            }

            if (target == null) {
                target = findNearestHostileTarget(server, level, match, bot, botId, botTeamId);
                if (target != null) {
                    bot.m_6710_(target);
                }
            }

            // Chasing uses the profile speed (1.0 for "ranged", otherwise 1.2); with nothing to
            // chase the bot patrols instead. Both paths then go through anti-stuck.
            if (target != null) {
                bot.m_21573_().m_5624_(target, movementSpeed(bot));
            } else {
                navigateIdlePatrol(level, match, bot, zoneSnapshot);
            }
            applyAntiStuck(level, match, bot, target);
        }
    }

    /**
     * Clears every per-match structure for the bot, so neither tracking nor targeting refers to it
     * afterwards.
     */
    private static void removeBotFromTracking(ActiveBotMatch match, UUID botId) {
        match.botEntityIds.remove(botId);
        match.participantTeamByEntity.remove(botId);
        match.stuckTrackers.remove(botId);
        match.missingEntityTicks.remove(botId);
    }

    /**
     * Rejects candidates that are null or fail m_6084_, the bot itself, entities whose m_9236_ is
     * not this level, and anything not on a different known team. It also rejects players for
     * which m_5833_ is true or whose UUID the server lookup no longer finds, and anything that
     * fails the bot's m_142582_ check.
     */
    private static boolean isValidHostileTarget(MinecraftServer server,
                                                ServerLevel level,
                                                ActiveBotMatch match,
                                                Mob bot,
                                                UUID botId,
                                                UUID botTeamId,
                                                @Nullable LivingEntity candidate) {
        if (candidate == null || !candidate.m_6084_()) {
            return false;
        }

        UUID candidateId = candidate.m_20148_();
        if (candidateId.equals(botId)) {
            return false;
        }

        if (candidate.m_9236_() != level) {
            return false;
        }

        // A candidate with no entry in the participant map has a null team and is never hostile,
        // so entities outside the match are ignored.
        UUID candidateTeamId = match.participantTeamByEntity.get(candidateId);
        if (!isHostileTeam(botTeamId, candidateTeamId)) {
            return false;
        }

        if (candidate instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.m_5833_()) {
                return false;
            }

            if (server.m_6846_().m_11259_(serverPlayer.m_20148_()) == null) {
                return false;
            }
        }

        if (!bot.m_142582_(candidate)) {
            return false;
        }

        return true;
    }

    @Nullable
    private static LivingEntity findNearestHostileTarget(MinecraftServer server,
                                                         ServerLevel level,
                                                         ActiveBotMatch match,
                                                         Mob bot,
                                                         UUID botId,
                                                         UUID botTeamId) {
        // Only entities in the participant map are considered. The team check runs before the
        // entity lookup so teammates cost no lookup.
        double maxDistSqr = TARGET_RANGE_BLOCKS * TARGET_RANGE_BLOCKS;
        double bestDistSqr = Double.MAX_VALUE;
        LivingEntity bestTarget = null;

        for (Map.Entry<UUID, UUID> entry : match.participantTeamByEntity.entrySet()) {
            UUID candidateId = entry.getKey();
            if (candidateId.equals(botId)) {
                continue;
            }

            UUID candidateTeamId = entry.getValue();
            if (!isHostileTeam(botTeamId, candidateTeamId)) {
                continue;
            }

            LivingEntity candidate = resolveLivingEntity(server, level, candidateId);
            if (!isValidHostileTarget(server, level, match, bot, botId, botTeamId, candidate)) {
                continue;
            }

            double distSqr = bot.m_20280_(candidate);
            if (distSqr > maxDistSqr) {
                continue;
            }

            // Strict comparison keeps the first candidate found on a tie, and HashMap iteration
            // order decides which one that is.
            if (bestTarget == null || distSqr < bestDistSqr) {
                bestTarget = candidate;
                bestDistSqr = distSqr;
            }
        }

        return bestTarget;
    }

    private static void navigateIdlePatrol(ServerLevel level,
                                           ActiveBotMatch match,
                                           Mob bot,
                                           @Nullable MatchRuntimeService.ZoneSnapshot zoneSnapshot) {
        UUID botId = bot.m_20148_();
        // The tracker is shared with applyAntiStuck and created by whichever runs first for this
        // bot.
        StuckTracker tracker = match.stuckTrackers.computeIfAbsent(botId, ignored -> new StuckTracker(bot.m_20182_()));

        Vec3 currentPos = bot.m_20182_();
        // A new point is picked when none is set, when f_19797_ has reached the retarget value set
        // 40 ticks earlier, or when the bot is within 3 blocks of the point.
        boolean shouldPickNewPatrolPoint = tracker.patrolTarget == null
                || bot.f_19797_ >= tracker.nextPatrolRetargetTick
                || currentPos.m_82557_(tracker.patrolTarget) <= PATROL_REACHED_DISTANCE_SQR;

        if (shouldPickNewPatrolPoint) {
            tracker.patrolTarget = choosePatrolTarget(level, match, bot, zoneSnapshot);
            tracker.nextPatrolRetargetTick = bot.f_19797_ + PATROL_REPATH_TICKS;
        }

        // Falls back to the spot above the anchor only if no patrol target is stored.
        // choosePatrolTarget always returns a value, so this covers the tracker's initial null.
        Vec3 patrolTarget = tracker.patrolTarget != null ? tracker.patrolTarget : centerOf(match.anchorPos);
        bot.m_21573_().m_26519_(patrolTarget.f_82479_, patrolTarget.f_82480_, patrolTarget.f_82481_, 1.0D);
    }

    /**
     * Makes up to 12 attempts at a random angle and a distance between 5 and 18 blocks from the
     * bot. Each candidate is snapped to the surface, then rejected if it lies more than 96 blocks
     * from the anchor or outside a known zone. After 12 misses it returns the surface point at the
     * anchor, which is not checked against the zone.
     */
    private static Vec3 choosePatrolTarget(ServerLevel level,
                                           ActiveBotMatch match,
                                           Mob bot,
                                           @Nullable MatchRuntimeService.ZoneSnapshot zoneSnapshot) {
        RandomSource random = level.f_46441_;
        Vec3 anchor = centerOf(match.anchorPos);
        double maxAnchorDriftSqr = MAX_ANCHOR_DRIFT_BLOCKS * MAX_ANCHOR_DRIFT_BLOCKS;

        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double distance = PATROL_MIN_DISTANCE_BLOCKS + (random.m_188500_() * (PATROL_MAX_DISTANCE_BLOCKS - PATROL_MIN_DISTANCE_BLOCKS));
            double x = bot.m_20185_() + Math.cos(angle) * distance;
            double z = bot.m_20189_() + Math.sin(angle) * distance;
            Vec3 candidate = resolveSafeTeleportCandidate(level, x, z);

            if (candidate.m_82557_(anchor) > maxAnchorDriftSqr) {
                continue;
            }

            if (zoneSnapshot != null && !zoneSnapshot.contains(candidate)) {
                continue;
            }

            return candidate;
        }

        return resolveSafeTeleportCandidate(level, anchor.f_82479_, anchor.f_82481_);
    }

    /**
     * Null on either side means not hostile, and equal ids are teammates; only two different
     * non-null ids count as enemies.
     */
    public static boolean isHostileTeam(@Nullable UUID ownTeamId, @Nullable UUID candidateTeamId) {
        return ownTeamId != null && candidateTeamId != null && !ownTeamId.equals(candidateTeamId);
    }

    @Nullable
    private static LivingEntity resolveLivingEntity(MinecraftServer server, ServerLevel level, UUID entityId) {
        Entity entity = level.m_8791_(entityId);
        if (entity instanceof LivingEntity living) {
            return living;
        }

        ServerPlayer player = server.m_6846_().m_11259_(entityId);
        if (player != null && player.m_284548_() == level) {
            return player;
        }

        return null;
    }

    /**
     * Bots whose profile is "ranged" move at 1.0 and every other profile at 1.2; a bot without the
     * tag falls into the second case.
     */
    private static double movementSpeed(Mob bot) {
        String profile = bot.getPersistentData().m_128461_(TAG_PROFILE);
        if ("ranged".equals(profile)) {
            return 1.0D;
        }
        return 1.2D;
    }

    // Bots that barely move are first re-pathed once, then teleported near the anchor.
    private static void applyAntiStuck(ServerLevel level, ActiveBotMatch match, Mob bot, @Nullable LivingEntity target) {
        UUID botId = bot.m_20148_();
        StuckTracker tracker = match.stuckTrackers.computeIfAbsent(botId, ignored -> new StuckTracker(bot.m_20182_()));
        double movedSqr = bot.m_20182_().m_82557_(tracker.lastPos);
        // The last position is updated before the threshold check, so movement is always measured
        // against the previous AI pass only.
        tracker.lastPos = bot.m_20182_();

        if (movedSqr > MOVEMENT_EPSILON_SQR) {
            tracker.stillTicks = 0;
            tracker.recoveryAttempts = 0;
            return;
        }

        tracker.stillTicks += AI_TICK_INTERVAL;
        if (tracker.stillTicks >= STUCK_TELEPORT_TICKS) {
            Vec3 currentPos = bot.m_20182_();
            Vec3 teleportPos = chooseRecoveryTeleport(level, match.anchorPos, currentPos);
            // The bot is only moved, and the move only logged, when the chosen spot is more than
            // 0.1 blocks away. The counters and patrol state are reset either way so the bot picks
            // a fresh patrol point afterwards.
            if (teleportPos.m_82557_(currentPos) > 0.01D) {
                bot.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
                bot.m_21573_().m_26573_();
            }
            tracker.stillTicks = 0;
            tracker.recoveryAttempts = 0;
            tracker.patrolTarget = null;
            // Zero means the next patrol check (f_19797_ >= 0) picks a new point straight away, as
            // patrolTarget is also cleared.
            tracker.nextPatrolRetargetTick = 0;
            if (teleportPos.m_82557_(currentPos) > 0.01D) {
                BattleRoyaleExpress.LOGGER.warn(
                        "BR bot anti-stuck teleport arena={} match={} bot={} pos={}",
                        match.arenaId,
                        match.matchId,
                        botId,
                        teleportPos
                );
            }
            return;
        }

        // recoveryAttempts limits this re-path to once per still period; it returns to 0 only on
        // movement or after a teleport.
        if (tracker.stillTicks >= STUCK_WARN_TICKS && tracker.recoveryAttempts == 0) {
            if (target != null) {
                bot.m_21573_().m_5624_(target, movementSpeed(bot));
            } else {
                Vec3 anchor = centerOf(match.anchorPos);
                bot.m_21573_().m_26519_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 1.1D);
            }
            tracker.recoveryAttempts++;
        }
    }

    /**
     * Makes up to 8 tries within ±3 blocks of the anchor (nextInt(7) - 3 gives -3..3), each
     * confirmed with isSafeStandingPos. Next it tries the bot's own column, and last it returns
     * the anchor's surface point without checking it.
     */
    private static Vec3 chooseRecoveryTeleport(ServerLevel level, BlockPos anchorPos, Vec3 fallbackPos) {
        RandomSource random = level.f_46441_;
        Vec3 anchor = centerOf(anchorPos);
        for (int attempt = 0; attempt < 8; attempt++) {
            Vec3 safe = resolveSafeTeleportCandidate(
                    level,
                    anchor.f_82479_ + random.m_188503_(7) - 3.0D,
                    anchor.f_82481_ + random.m_188503_(7) - 3.0D
            );
            if (isSafeStandingPos(level, BlockPos.m_274446_(safe))) {
                return safe;
            }
        }

        Vec3 fallbackSafe = resolveSafeTeleportCandidate(level, fallbackPos.f_82479_, fallbackPos.f_82481_);
        if (isSafeStandingPos(level, BlockPos.m_274446_(fallbackSafe))) {
            return fallbackSafe;
        }

        return resolveSafeTeleportCandidate(level, anchor.f_82479_, anchor.f_82481_);
    }

    /**
     * For example, a team of 4 sits on a ring of radius min(2, 0.75 + 0.25·4) = 1.75 at 0°, 90°,
     * 180° and 270°. From 5 members upward the radius stays at 2. A single member stands at the
     * marker's center one block up.
     */
    private static Vec3 computeSpawnPosition(ServerLevel level, BlockPos spawnMarkerPos, int memberIndex, int teamSize) {
        double baseX = spawnMarkerPos.m_123341_() + 0.5D;
        double baseY = spawnMarkerPos.m_123342_() + 1.0D;
        double baseZ = spawnMarkerPos.m_123343_() + 0.5D;

        if (teamSize <= 1) {
            return findFreeHeadroom(level, new Vec3(baseX, baseY, baseZ));
        }

        double angle = (Math.PI * 2.0D * memberIndex) / teamSize;
        double radius = Math.min(2.0D, 0.75D + (0.25D * teamSize));
        Vec3 candidate = new Vec3(
                baseX + Math.cos(angle) * radius,
                baseY,
                baseZ + Math.sin(angle) * radius
        );
        return findFreeHeadroom(level, candidate);
    }

    /**
     * The search order is vertical offsets 0, +1, -1 up to ±4 from the given height, then the
     * column's surface, then the edges of squares of radius 1 to 4 around it, 80 columns at most,
     * each at its surface height. If none pass isSafeStandingPos, the unchecked clamped start
     * position is returned, so callers may get a spot that failed the test.
     */
    private static Vec3 findFreeHeadroom(ServerLevel level, Vec3 candidate) {
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;
        int baseX = Mth.m_14107_(candidate.f_82479_);
        int baseZ = Mth.m_14107_(candidate.f_82481_);
        // Starting Y is clamped one block above minY and two below maxY, so the feet and head
        // checks stay inside the level's range.
        int baseY = Mth.m_14045_(Mth.m_14107_(candidate.f_82480_), minY, maxY);

        BlockPos basePos = new BlockPos(baseX, baseY, baseZ);
        int[] localOffsets = new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4};
        for (int dy : localOffsets) {
            BlockPos feet = basePos.m_7918_(0, dy, 0);
            if (!isSafeStandingPos(level, feet)) {
                continue;
            }
            return new Vec3(feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D);
        }

        int surfaceY = Mth.m_14045_(level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, baseX, baseZ), minY, maxY);
        BlockPos surfaceFeet = new BlockPos(baseX, surfaceY, baseZ);
        if (isSafeStandingPos(level, surfaceFeet)) {
            return new Vec3(surfaceFeet.m_123341_() + 0.5D, surfaceFeet.m_123342_(), surfaceFeet.m_123343_() + 0.5D);
        }

        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Interior cells were covered by smaller radii, so only cells on the square's
                    // edge are tested at each radius.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    int x = baseX + dx;
                    int z = baseZ + dz;
                    int y = Mth.m_14045_(level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), minY, maxY);
                    BlockPos feet = new BlockPos(x, y, z);
                    if (isSafeStandingPos(level, feet)) {
                        return new Vec3(feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D);
                    }
                }
            }
        }

        return new Vec3(baseX + 0.5D, baseY, baseZ + 0.5D);
    }

    /**
     * Snaps the column to its surface height first, so the headroom search starts at ground level
     * instead of at the caller's Y.
     */
    private static Vec3 resolveSafeTeleportCandidate(ServerLevel level, double x, double z) {
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;
        int floorX = Mth.m_14107_(x);
        int floorZ = Mth.m_14107_(z);
        int surfaceY = Mth.m_14045_(level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floorX, floorZ), minY, maxY);
        return findFreeHeadroom(level, new Vec3(x, surfaceY, z));
    }

    /**
     * Rejects feet at or below minY or a head at or above maxY. Otherwise the feet and head blocks
     * must pass the m_60812_(...).m_83281_() test and the block below must fail it, meaning two
     * free blocks over a non-free floor.
     */
    private static boolean isSafeStandingPos(ServerLevel level, BlockPos feet) {
        int minY = level.m_141937_();
        int maxY = level.m_151558_();
        if (feet.m_123342_() <= minY || feet.m_123342_() + 1 >= maxY) {
            return false;
        }

        BlockPos head = feet.m_7494_();
        BlockPos below = feet.m_7495_();
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(head);
        BlockState belowState = level.m_8055_(below);

        return feetState.m_60812_(level, feet).m_83281_()
                && headState.m_60812_(level, head).m_83281_()
                && !belowState.m_60812_(level, below).m_83281_();
    }

    /**
     * Gives the point at the center of the block top, one block up, where a mob standing on that
     * block would be.
     */
    private static Vec3 centerOf(BlockPos pos) {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D);
    }

    private static void tagManagedMetadata(Mob mob, UUID arenaId, UUID matchId, UUID teamId, BotProfile profile) {
        CompoundTag tag = mob.getPersistentData();
        tag.m_128362_(TAG_ARENA_ID, arenaId);
        tag.m_128362_(TAG_MATCH_ID, matchId);
        tag.m_128362_(TAG_TEAM_ID, teamId);
        tag.m_128362_(TAG_TEAM_ID_LEGACY, teamId);
        tag.m_128379_(TAG_IS_BOT, true);
        tag.m_128359_(TAG_PROFILE, profile.serializedName());
        tag.m_128379_(TAG_MANAGED, true);
    }

    /**
     * Searches every level for each id. Entities not found, or failing m_6084_, are skipped and
     * not counted.
     */
    private static int despawnEntityIds(MinecraftServer server, List<UUID> entityIds) {
        int despawned = 0;
        for (UUID entityId : entityIds) {
            Entity entity = findEntity(server, entityId);
            if (entity != null && entity.m_6084_()) {
                entity.m_146870_();
                despawned++;
            }
        }
        return despawned;
    }

    @Nullable
    private static Entity findEntity(MinecraftServer server, UUID entityId) {
        // Returns the first level's match, so the order of levels from m_129785_ decides ties.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * message carries a reason key; the failure reasons from prepareAndSpawnBots start with
     * "bot_spawn_failed_". The two factories differ only in the success flag.
     */
    public record SpawnOutcome(boolean success,
                               String message,
                               int humanParticipants,
                               int missingParticipants,
                               int plannedBotTeams,
                               int spawnedBotTeams,
                               int spawnedBotCount,
                               int invalidRosterEntries,
                               int availableBotSpawns) {
        public static SpawnOutcome success(String message,
                                           int humanParticipants,
                                           int missingParticipants,
                                           int plannedBotTeams,
                                           int spawnedBotTeams,
                                           int spawnedBotCount,
                                           int invalidRosterEntries,
                                           int availableBotSpawns) {
            return new SpawnOutcome(true, message, humanParticipants, missingParticipants, plannedBotTeams, spawnedBotTeams, spawnedBotCount, invalidRosterEntries, availableBotSpawns);
        }

        public static SpawnOutcome failure(String message,
                                           int humanParticipants,
                                           int missingParticipants,
                                           int plannedBotTeams,
                                           int spawnedBotTeams,
                                           int spawnedBotCount,
                                           int invalidRosterEntries,
                                           int availableBotSpawns) {
            return new SpawnOutcome(false, message, humanParticipants, missingParticipants, plannedBotTeams, spawnedBotTeams, spawnedBotCount, invalidRosterEntries, availableBotSpawns);
        }
    }

    public record BotMatchSnapshot(UUID matchId,
                                   UUID arenaId,
                                   ResourceLocation dimensionId,
                                   BlockPos anchorPos,
                                   Map<UUID, UUID> participantTeamByEntity,
                                   List<UUID> botEntityIds) {
        /**
         * Unmodifiable copies detach the snapshot from the live mutable collections in
         * ActiveBotMatch, and the anchor goes through m_7949_ like the live copy does.
         */
        public BotMatchSnapshot {
            anchorPos = anchorPos.m_7949_();
            participantTeamByEntity = Map.copyOf(participantTeamByEntity);
            botEntityIds = List.copyOf(botEntityIds);
        }
    }

    /**
     * nextTemplateIndex is the cursor after all attempts, including failed ones, and becomes the
     * start for the next team.
     */
    private record SpawnTeamResult(List<UUID> memberIds, int nextTemplateIndex) {
        private SpawnTeamResult {
            memberIds = List.copyOf(memberIds);
        }
    }

    /**
     * Mutable per-match state used by tickMatch. The maps and list are copied so
     * removeBotFromTracking can edit them without touching the caller's collections.
     * participantTeamByEntity holds humans and bots, while botEntityIds holds only bots.
     */
    private static final class ActiveBotMatch {
        private final UUID matchId;
        private final UUID arenaId;
        private final ResourceLocation dimensionId;
        private final BlockPos anchorPos;
        private final Map<UUID, UUID> participantTeamByEntity;
        private final List<UUID> botEntityIds;
        private final Map<UUID, StuckTracker> stuckTrackers;
        private final Map<UUID, Integer> missingEntityTicks;

        private ActiveBotMatch(UUID matchId,
                               UUID arenaId,
                               ResourceLocation dimensionId,
                               BlockPos anchorPos,
                               Map<UUID, UUID> participantTeamByEntity,
                               List<UUID> botEntityIds) {
            this.matchId = matchId;
            this.arenaId = arenaId;
            this.dimensionId = dimensionId;
            this.anchorPos = anchorPos.m_7949_();
            this.participantTeamByEntity = new HashMap<>(participantTeamByEntity);
            this.botEntityIds = new ArrayList<>(botEntityIds);
            this.stuckTrackers = new HashMap<>();
            this.missingEntityTicks = new HashMap<>();
        }
    }

    /**
     * Shared per-bot state for patrol and anti-stuck. lastPos and stillTicks drive stuck
     * detection, recoveryAttempts limits the re-path to one per still period, and the patrol
     * fields hold the current point and the f_19797_ value at which a new one is chosen.
     */
    private static final class StuckTracker {
        private Vec3 lastPos;
        private int stillTicks;
        private int recoveryAttempts;
        @Nullable
        private Vec3 patrolTarget;
        private int nextPatrolRetargetTick;

        private StuckTracker(Vec3 lastPos) {
            this.lastPos = lastPos;
            this.stillTicks = 0;
            this.recoveryAttempts = 0;
            this.patrolTarget = null;
            this.nextPatrolRetargetTick = 0;
        }
    }

}
