/*
 * Runs at most one battle royale match per server. startMatch checks the arena, builds teams from
 * the enrollment queue and the bot snapshot, and stores the result in activeMatch. Repeated tick
 * calls then move it through COUNTDOWN, GRACE_PERIOD, ACTIVE, ENDING, RESTORING and POST_RESET, or
 * through ERROR, until the field is null again. Event handlers and queries (damage and death
 * checks, late joins, force stop) read or change that same ActiveMatch, and every public instance
 * method is synchronized on the service. Teleports made by the service raise a per-player counter
 * so the restriction check lets them through, and static helpers compute zone radius, spawns and
 * exit positions.
 */
package com.dorlanex.battleroyaleexpress.match;

import com.dorlanex.battleroyaleexpress.BattleRoyaleExpress;
import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidationState;
import com.dorlanex.battleroyaleexpress.bot.BotRuntimeService;
import com.dorlanex.battleroyaleexpress.config.BREConfig;
import com.dorlanex.battleroyaleexpress.inventory.InventoryIsolationService;
import com.dorlanex.battleroyaleexpress.loot.ExportabilityService;
import com.dorlanex.battleroyaleexpress.loot.LootMarkerService;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentQueue;
import com.dorlanex.battleroyaleexpress.queue.QueueState;
import com.dorlanex.battleroyaleexpress.restore.ArenaBounds;
import com.dorlanex.battleroyaleexpress.restore.ArenaDiskSnapshotService;
import com.dorlanex.battleroyaleexpress.restore.ArenaSnapshotService;
import com.dorlanex.battleroyaleexpress.team.BRTeamRuntime;
import com.dorlanex.battleroyaleexpress.team.TeamKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class MatchRuntimeService {
    /**
     * Keys written into each human participant's persistent data by applyHumanRuntimeTag and
     * removed by clearHumanRuntimeTags. purgeRuntimeEntities also reads TAG_MATCH_ID and
     * TAG_MANAGED from any entity in the cleanup box. An entity carrying the current match id or a
     * true managed flag is removed at restore time.
     */
    private static final String TAG_ARENA_ID = "breArenaId";
    private static final String TAG_MATCH_ID = "breMatchId";
    private static final String TAG_TEAM_ID = "breTeamId";
    /**
     * The same team id is also written under this second key, and both keys are cleared together.
     */
    private static final String TAG_TEAM_ID_LEGACY = "brTeamId";
    private static final String TAG_IS_BOT = "breBot";
    private static final String TAG_MANAGED = "breManaged";
    /**
     * Damage that applyZoneDamage deals once every 20 active ticks to each alive participant
     * standing outside the square zone.
     */
    private static final float DEFAULT_ZONE_DAMAGE_PER_SECOND = 2.0f;
    /**
     * Ten phases of 120 seconds give 1,200 seconds. resolveZoneRuntime passes 24,000 ticks as the
     * shrink duration, which is the same span at 20 ticks per second, so each phase lasts 2,400
     * ticks.
     */
    private static final int DEFAULT_ZONE_SHRINK_PHASE_COUNT = 10;
    private static final int DEFAULT_ZONE_SHRINK_PHASE_SECONDS = 120;
    private static final int DEFAULT_ZONE_SHRINK_SECONDS =
            DEFAULT_ZONE_SHRINK_PHASE_COUNT * DEFAULT_ZONE_SHRINK_PHASE_SECONDS;
    /**
     * Floor for the starting zone radius. resolveZoneRuntime never starts the zone below this,
     * even when a zone center block entity asks for less.
     */
    private static final int DEFAULT_ZONE_INITIAL_RADIUS = 500;
    /**
     * Lower bound on the countdown. A configured value of 30 seconds still yields 60 seconds,
     * which is 1,200 ticks.
     */
    private static final int MIN_PREGAME_SECONDS = 60;
    /**
     * Ticks the ENDING phase waits for humans to leave the arena bounds before it moves to ERROR
     * instead of RESTORING. 200 ticks is 10 seconds.
     */
    private static final int EXIT_EXTRACTION_TIMEOUT_TICKS = 200;
    /**
     * Work units handed to LootMarkerService on each countdown or grace tick, so loot arming is
     * spread over many ticks. Both phases hold at their end until arming reports done.
     */
    private static final int LOOT_ARMING_OPS_PER_TICK = 24;
    /**
     * Largest volume, in blocks, allowed for an in-memory snapshot when the arena has fewer than
     * two ARENA_BOUNDARY markers. For example, a 100 by 50 by 100 box (500,000 blocks) is refused.
     */
    private static final long MAX_AUTOBOUNDS_SNAPSHOT_BLOCKS = 250_000L;
    /**
     * The staging cage is a 20 by 20 by 5 shell whose floor sits at Y 90.
     */
    private static final int STAGING_CAGE_SIZE_XZ = 20;
    private static final int STAGING_CAGE_HEIGHT = 5;
    private static final int STAGING_BASE_Y = 90;
    /**
     * computeStagingCenter picks X and Z in the range -2,000,000 to 1,999,999. Any value closer
     * than 10,000 to the origin is then pushed outward by 10,000.
     */
    private static final int STAGING_COORD_RANGE = 2_000_000;
    private static final int STAGING_COORD_SAFE_GAP = 10_000;
    /**
     * When true, teleportPlayerCommandAware first tries a tp command. It falls back to the direct
     * teleport call only when the command reports zero or less.
     */
    private static final boolean USE_COMMAND_TELEPORT_PIPELINE = true;

    /**
     * Alive-human counts that each trigger one announcement per match. They are checked in this
     * order once per second.
     */
    private static final int[] ANNOUNCER_PLAYER_MILESTONES = {10, 5, 3};
    /**
     * resolveSafeExitTeleport searches growing squares around the exit marker up to this many
     * blocks out, so at most a 7 by 7 area is tried.
     */
    private static final int EXIT_SAFE_SEARCH_RADIUS = 3;

    /**
     * Phases in which isArenaLocked reports the arena as locked and isHumanParticipantRestricted
     * can report true. A match in any phase outside this set leaves both checks false.
     */
    private static final EnumSet<MatchPhase> LOCKED_EDIT_PHASES = EnumSet.of(
            MatchPhase.COUNTDOWN,
            MatchPhase.GRACE_PERIOD,
            MatchPhase.ACTIVE,
            MatchPhase.ENDING,
            MatchPhase.RESTORING,
            MatchPhase.POST_RESET,
            MatchPhase.ERROR
    );

    /**
     * Holds one service per server, created lazily by forServer. Weak keys let an entry go once
     * nothing else holds the server, and removeServer drops it explicitly.
     */
    private static final Map<MinecraftServer, MatchRuntimeService> INSTANCES = new WeakHashMap<>();

    /**
     * Nesting counter per player for teleports the service performs itself.
     * beginInternalTeleportBypass adds one; endInternalTeleportBypass subtracts one and removes
     * the entry at zero, so nested teleports keep the bypass active until the outermost one
     * finishes.
     */
    private final Map<UUID, Integer> internalTeleportDepthByPlayer = new HashMap<>();
    /**
     * The single running match, or null when idle. It is set only at the end of a successful
     * startMatch. It is cleared by clear, by tickPostReset after 20 ticks and by tickError.
     */
    @Nullable
    private ActiveMatch activeMatch;

    private MatchRuntimeService() {
    }

    /**
     * Returns the service bound to this server, creating it on first use. The static teleport
     * helpers also call this to reach the instance that holds the bypass counters.
     */
    public static MatchRuntimeService forServer(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, ignored -> new MatchRuntimeService());
    }

    /**
     * Drops the server's service from the map. A later forServer call creates a fresh one with no
     * match and no bypass counters.
     */
    public static void removeServer(MinecraftServer server) {
        INSTANCES.remove(server);
    }

    /**
     * Copies the current match state into an immutable record, so callers never hold the mutable
     * ActiveMatch. Returns empty when no match exists.
     */
    public synchronized Optional<MatchStatusSnapshot> activeMatch() {
        if (activeMatch == null) {
            return Optional.empty();
        }
        return Optional.of(new MatchStatusSnapshot(
                activeMatch.matchId,
                activeMatch.arenaId,
                activeMatch.phase,
                activeMatch.phaseTicks,
                activeMatch.activeTicks,
                activeMatch.teamById.size(),
                activeMatch.aliveTeamCount(),
                activeMatch.zone.currentRadius
        ));
    }

    /**
     * Answers only for the arena of the running match. The center and radius describe the square
     * zone that isOutsideZone tests against.
     */
    public synchronized Optional<ZoneSnapshot> zoneForArena(UUID arenaId) {
        if (activeMatch == null || !activeMatch.arenaId.equals(arenaId)) {
            return Optional.empty();
        }
        return Optional.of(new ZoneSnapshot(activeMatch.zone.center, activeMatch.zone.currentRadius));
    }

    /**
     * True while the running match is on this arena and in one of LOCKED_EDIT_PHASES. False for
     * any other arena or when no match exists.
     */
    public synchronized boolean isArenaLocked(UUID arenaId) {
        return activeMatch != null
                && activeMatch.arenaId.equals(arenaId)
                && LOCKED_EDIT_PHASES.contains(activeMatch.phase);
    }

    /**
     * True for a human in the running match during a locked phase, except while the service itself
     * is teleporting that player (bypass depth above zero). Checks made during those teleports
     * therefore see the player as unrestricted.
     */
    public synchronized boolean isHumanParticipantRestricted(UUID playerId) {
        return activeMatch != null
                && activeMatch.humanParticipants.contains(playerId)
                && LOCKED_EDIT_PHASES.contains(activeMatch.phase)
                && internalTeleportDepthByPlayer.getOrDefault(playerId, 0) <= 0;
    }

    /**
     * Blocks hits only in COUNTDOWN and GRACE_PERIOD, and only when the attacker is a human
     * participant and the target is any participant, human or bot. Self-damage and attackers
     * outside the match are left alone. attackerId is dereferenced at once, so it must not be
     * null.
     */
    public synchronized boolean shouldBlockPregameHumanCombat(UUID attackerId, UUID targetId) {
        if (activeMatch == null) {
            return false;
        }
        if (attackerId.equals(targetId)) {
            return false;
        }
        if (activeMatch.phase != MatchPhase.COUNTDOWN && activeMatch.phase != MatchPhase.GRACE_PERIOD) {
            return false;
        }
        if (!activeMatch.humanParticipants.contains(attackerId)) {
            return false;
        }
        return activeMatch.humanParticipants.contains(targetId) || activeMatch.botParticipants.contains(targetId);
    }

    /**
     * During elimination phases, blocks damage to a participant from anyone who is not a
     * participant. Hits between participants and self-damage pass. attackerId is dereferenced at
     * once, so it must not be null.
     */
    public synchronized boolean shouldBlockExternalDamage(UUID attackerId, UUID targetId) {
        if (activeMatch == null) {
            return false;
        }
        if (attackerId.equals(targetId)) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        if (!activeMatch.participantTeamByMember.containsKey(targetId)) {
            return false;
        }
        return !activeMatch.participantTeamByMember.containsKey(attackerId);
    }

    /**
     * For a bot participant during an elimination phase, blocks any damage that
     * isAllowedBotParticipantDamage rejects. Bots therefore only take hits from participants or
     * from the one damage type accepted there.
     */
    public synchronized boolean shouldBlockBotNonBrDamage(UUID targetId, DamageSource source, @Nullable UUID attackerId) {
        if (activeMatch == null) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        if (!activeMatch.botParticipants.contains(targetId)) {
            return false;
        }
        return !isAllowedBotParticipantDamage(activeMatch, source, attackerId);
    }

    /**
     * Decides whether a death counts as an elimination, and only participants in elimination
     * phases count. A bot's death counts only for damage that isAllowedBotParticipantDamage
     * accepts. A human's death counts with no attacker, with self-damage or with a participant
     * attacker, but not when an outsider kills them.
     */
    public synchronized boolean shouldCountDeath(UUID victimId, DamageSource source, @Nullable UUID attackerId) {
        if (activeMatch == null) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        if (!activeMatch.participantTeamByMember.containsKey(victimId)) {
            return false;
        }

        if (activeMatch.botParticipants.contains(victimId)) {
            return isAllowedBotParticipantDamage(activeMatch, source, attackerId);
        }

        if (attackerId == null || attackerId.equals(victimId)) {
            return true;
        }
        return activeMatch.participantTeamByMember.containsKey(attackerId);
    }

    /**
     * The damage type tested first is accepted whatever the attacker. Otherwise the attacker must
     * be known and mapped to a team in this match, so a null attacker with any other damage type
     * is rejected.
     */
    private static boolean isAllowedBotParticipantDamage(ActiveMatch match, DamageSource source, @Nullable UUID attackerId) {
        if (source.m_276093_(DamageTypes.f_286973_)) {
            return true;
        }
        if (attackerId == null) {
            return false;
        }
        return match.participantTeamByMember.containsKey(attackerId);
    }

    /**
     * Called by the static teleport helpers around each move. merge starts the count at 1 for a
     * player without an entry.
     */
    private synchronized void beginInternalTeleportBypass(UUID playerId) {
        internalTeleportDepthByPlayer.merge(playerId, 1, Integer::sum);
    }

    /**
     * Ignores a player with no entry. A depth of 1 or less removes the entry instead of storing
     * zero, so the map only holds players who are mid-teleport.
     */
    private synchronized void endInternalTeleportBypass(UUID playerId) {
        Integer depth = internalTeleportDepthByPlayer.get(playerId);
        if (depth == null) {
            return;
        }
        if (depth <= 1) {
            internalTeleportDepthByPlayer.remove(playerId);
            return;
        }
        internalTeleportDepthByPlayer.put(playerId, depth - 1);
    }

    /**
     * Lets a player join a countdown already running on the same arena. Returns empty when there
     * is nothing to join (no match, another arena, another phase) and a reason string otherwise.
     * Only "pregame_joined" means the player was added.
     */
    public synchronized Optional<String> tryJoinOpenCountdown(
            MinecraftServer server,
            ArenaDefinition arenaDefinition,
            ServerPlayer player
    ) {
        if (activeMatch == null) {
            return Optional.empty();
        }
        if (!activeMatch.arenaId.equals(arenaDefinition.arenaId())) {
            return Optional.empty();
        }
        if (activeMatch.phase != MatchPhase.COUNTDOWN) {
            return Optional.empty();
        }
        // Joining closes in the last 200 ticks, which is 10 seconds. With a 1,200-tick countdown
        // at phaseTicks 1,000 the remainder is 200, so the join is refused.
        long remainingTicks = Math.max(0L, activeMatch.countdownTicks - activeMatch.phaseTicks);
        if (remainingTicks <= 200L) {
            return Optional.of("pregame_locked_last_10s");
        }
        if (activeMatch.humanParticipants.contains(player.m_20148_())) {
            return Optional.of("pregame_already_joined");
        }

        // The cap counts humans and bots together against the arena's maxParticipants.
        int currentParticipants = activeMatch.humanParticipants.size() + activeMatch.botParticipants.size();
        if (currentParticipants >= activeMatch.maxParticipants) {
            return Optional.of("pregame_full");
        }

        // Each late joiner gets a team of one under a fresh random id, so they never share a team
        // with queued players.
        UUID teamId = UUID.randomUUID();
        activeMatch.teamById.put(teamId, TeamRuntime.human(teamId, List.of(player.m_20148_())));
        activeMatch.participantTeamByMember.put(player.m_20148_(), teamId);
        activeMatch.humanParticipants.add(player.m_20148_());

        // The late joiner is tagged like the queued humans and has inventory isolation requested
        // for just this one player before being moved.
        applyHumanRuntimeTag(player, activeMatch.arenaId, activeMatch.matchId, teamId);
        InventoryIsolationService.forServer(server)
                .isolateParticipants(activeMatch.arenaId, Set.of(player.m_20148_()), server);
        // Late joiners go to the same staging lobby as the queued humans. teleportPlayerToPoint
        // lifts the target one block above lobbyPos.
        teleportPlayerToPoint(server, player, activeMatch.stagingDimensionId, activeMatch.lobbyPos, false);

        broadcastToHumans(
                server,
                activeMatch,
                "pregame_joined player=" + player.m_36316_().getName() + " queued=" + countAliveHumanMembers(activeMatch)
        );
        return Optional.of("pregame_joined");
    }

    /**
     * Builds and activates a new match. Each failing check returns a failure outcome before
     * activeMatch is set, so a rejected start leaves no running match. However, the registry
     * refresh, building the staging cage and any in-memory snapshot capture may already have run
     * by the time a later check fails.
     */
    public synchronized StartOutcome startMatch(
            MinecraftServer server,
            ArenaDefinition arenaDefinition,
            QueueState queueState,
            UUID matchId
    ) {
        if (activeMatch != null) {
            return StartOutcome.failure("match_start_rejected_active_match_exists");
        }

        Optional<ServerLevel> levelOptional = resolveArenaLevel(server, arenaDefinition);
        if (levelOptional.isEmpty()) {
            return StartOutcome.failure("match_start_invalid_dimension");
        }
        ServerLevel level = levelOptional.get();
        // The arena is rescanned and re-read from the registry, and everything below uses the
        // refreshed definition, so marker edits made since enrollment are used. It must still be
        // READY afterwards.
        Optional<ArenaDefinition> refreshedArenaOptional = refreshArenaDefinitionForStart(level, arenaDefinition);
        if (refreshedArenaOptional.isEmpty()) {
            return StartOutcome.failure("match_start_arena_refresh_failed");
        }
        ArenaDefinition resolvedArenaDefinition = refreshedArenaOptional.get();
        if (resolvedArenaDefinition.validationState() != ArenaValidationState.READY) {
            return StartOutcome.failure("match_start_arena_not_ready_after_refresh");
        }

        Optional<ArenaBounds> boundsOptional = ArenaBounds.fromDefinition(level, resolvedArenaDefinition);
        if (boundsOptional.isEmpty()) {
            return StartOutcome.failure("match_start_bounds_unavailable");
        }
        ArenaBounds bounds = boundsOptional.get();

        BlockPos corePos = resolvedArenaDefinition.corePos();
        // Without a ZONE_CENTER marker the zone is centered on the core position.
        BlockPos zoneCenterPos = firstMarker(resolvedArenaDefinition, MarkerType.ZONE_CENTER).orElse(corePos);
        // A start is refused when no exit position passes the checks, because the ENDING phase
        // sends humans to that exit.
        Optional<ResolvedExitTeleport> resolvedExitOptional = resolveSafeExitTeleport(level, resolvedArenaDefinition);
        if (resolvedExitOptional.isEmpty()) {
            BattleRoyaleExpress.LOGGER.error(
                    "BR safe_exit_resolution_failed arena={} dim={} exit_marker_count={}",
                    resolvedArenaDefinition.arenaId(),
                    level.m_46472_().m_135782_(),
                    resolvedArenaDefinition.markerCount(MarkerType.EXIT)
            );
            return StartOutcome.failure("match_start_exit_unresolved_or_unsafe");
        }
        ResolvedExitTeleport resolvedExit = resolvedExitOptional.get();
        // Without a LOBBY marker, the fallback lobby is 80 blocks above the core. It is used only
        // when the staging level is unavailable.
        BlockPos configuredLobbyPos = firstMarker(resolvedArenaDefinition, MarkerType.LOBBY)
                .orElse(new BlockPos(corePos.m_123341_(), corePos.m_123342_() + 80, corePos.m_123343_()));
        // Runs before the restore and team checks below, so the cage is built even when the start
        // is refused later.
        StagingRuntime stagingRuntime = resolveOrCreateStagingRuntime(
                server,
                resolvedArenaDefinition.arenaId(),
                level.m_46472_().m_135782_(),
                configuredLobbyPos
        );
        BattleRoyaleExpress.LOGGER.info(
                "BR exit_resolved arena={} marker={} safe_feet={} tp={}",
                resolvedArenaDefinition.arenaId(),
                resolvedExit.markerPos(),
                resolvedExit.safeFeetPos(),
                resolvedExit.teleportPos()
        );

        // Maps the configured mode to a backend. DISABLED gives NONE; CHUNK_SNAPSHOT requires a
        // saved disk snapshot; MEMORY_SNAPSHOT captures blocks now, within the volume rule of
        // shouldCaptureMemorySnapshot.
        ConfiguredRestoreMode configuredRestoreMode = resolveConfiguredRestoreMode(resolvedArenaDefinition);
        boolean hasDiskSnapshot = configuredRestoreMode == ConfiguredRestoreMode.CHUNK_SNAPSHOT
                && ArenaDiskSnapshotService.hasSnapshot(level, resolvedArenaDefinition.arenaId());
        boolean memorySnapshotEnabled = configuredRestoreMode == ConfiguredRestoreMode.MEMORY_SNAPSHOT
                && shouldCaptureMemorySnapshot(resolvedArenaDefinition, bounds);
        RestoreBackend restoreBackend = RestoreBackend.NONE;
        // Placeholder snapshot for the NONE and DISK_SNAPSHOT backends. tickRestoring reads
        // match.snapshot only for MEMORY_SNAPSHOT.
        ArenaSnapshotService.ArenaSnapshot snapshot = ArenaSnapshotService.emptySnapshot(bounds);
        if (configuredRestoreMode == ConfiguredRestoreMode.CHUNK_SNAPSHOT) {
            if (!hasDiskSnapshot) {
                return StartOutcome.failure("snapshot_required_missing -> open Battle Zone menu and click Save Snapshot");
            }
            restoreBackend = RestoreBackend.DISK_SNAPSHOT;
        } else if (configuredRestoreMode == ConfiguredRestoreMode.MEMORY_SNAPSHOT) {
            if (!memorySnapshotEnabled) {
                return StartOutcome.failure("match_start_memory_snapshot_unavailable");
            }
            ArenaSnapshotService.CaptureResult captureResult = ArenaSnapshotService.capture(level, bounds);
            if (!captureResult.success() || captureResult.snapshot() == null) {
                return StartOutcome.failure("match_start_snapshot_failed:" + captureResult.message());
            }
            snapshot = captureResult.snapshot();
            restoreBackend = RestoreBackend.MEMORY_SNAPSHOT;
        }

        BotRuntimeService botRuntimeService = BotRuntimeService.forServer(server);
        Optional<BotRuntimeService.BotMatchSnapshot> botSnapshotOptional =
                botRuntimeService.snapshotForArena(resolvedArenaDefinition.arenaId());

        // LinkedHashMap keeps insertion order: queued human teams first, then bot teams. Late
        // joiners are appended later by tryJoinOpenCountdown.
        Map<UUID, TeamRuntime> teams = new LinkedHashMap<>();
        Map<UUID, UUID> participantTeamByMember = new HashMap<>();
        Set<UUID> humanParticipants = new HashSet<>();
        Set<UUID> botParticipants = new HashSet<>();

        for (BRTeamRuntime team : queueState.teamsView().values()) {
            teams.put(team.teamId(), TeamRuntime.human(team.teamId(), team.memberUuids()));
            for (UUID memberId : team.memberUuids()) {
                participantTeamByMember.put(memberId, team.teamId());
                humanParticipants.add(memberId);
            }
        }

        if (botSnapshotOptional.isPresent()) {
            BotRuntimeService.BotMatchSnapshot botSnapshot = botSnapshotOptional.get();
            // The bot snapshot must carry this match id. A snapshot from another match aborts the
            // start instead of being mixed in.
            if (!botSnapshot.matchId().equals(matchId)) {
                return StartOutcome.failure("match_start_bot_snapshot_mismatch");
            }
            // Refuses a start in which a bot would join a team that already holds humans. The
            // check inside the loop below also refuses a bot team id equal to an existing human
            // team id, so each team stays all-human or all-bot.
            if (hasHumanBotTeamCollision(participantTeamByMember, botSnapshot.participantTeamByEntity())) {
                return StartOutcome.failure("match_start_bot_team_collides_with_human_team");
            }

            // Bots without a team in the snapshot are left out of the match and are never tracked
            // as participants.
            Map<UUID, List<UUID>> botsByTeam = new LinkedHashMap<>();
            for (UUID botId : botSnapshot.botEntityIds()) {
                UUID teamId = botSnapshot.participantTeamByEntity().get(botId);
                if (teamId == null) {
                    continue;
                }
                botsByTeam.computeIfAbsent(teamId, ignored -> new ArrayList<>()).add(botId);
            }
            for (Map.Entry<UUID, List<UUID>> entry : botsByTeam.entrySet()) {
                UUID teamId = entry.getKey();
                List<UUID> members = entry.getValue();
                if (teams.containsKey(teamId)) {
                    return StartOutcome.failure("match_start_bot_team_id_already_exists");
                }
                teams.put(teamId, TeamRuntime.bot(teamId, members));
                for (UUID memberId : members) {
                    participantTeamByMember.put(memberId, teamId);
                    botParticipants.add(memberId);
                }
            }
        }

        if (teams.isEmpty()) {
            return StartOutcome.failure("match_start_no_runtime_teams");
        }

        // The zone is resolved before spawns because generated spawns sit on a ring derived from
        // the zone's center and initial radius.
        ZoneRuntime zone = resolveZoneRuntime(level, zoneCenterPos, bounds);
        List<BlockPos> playerSpawns = resolveRuntimePlayerSpawns(level, resolvedArenaDefinition, queueState, zone);
        if (playerSpawns.isEmpty()) {
            return StartOutcome.failure("match_start_player_spawn_resolution_failed");
        }
        // The level's border is captured before applyZoneVisual repurposes it, so
        // restoreWorldBorderSnapshot can put the original values back at cleanup.
        WorldBorderSnapshot worldBorderSnapshot = captureWorldBorderSnapshot(level);

        ActiveMatch runtime = new ActiveMatch(
                matchId,
                resolvedArenaDefinition.arenaId(),
                resolvedArenaDefinition.arenaName(),
                level.m_46472_().m_135782_(),
                stagingRuntime.dimensionId(),
                bounds,
                restoreBackend,
                snapshot,
                stagingRuntime.lobbyPos(),
                stagingRuntime.holdingPos(),
                resolvedExit.markerPos(),
                List.copyOf(playerSpawns),
                teams,
                participantTeamByMember,
                humanParticipants,
                botParticipants,
                zone,
                worldBorderSnapshot,
                resolvedArenaDefinition.maxParticipants(),
                computeCountdownTicks(),
                computeGraceTicks()
        );

        // Humans are tagged and moved to the staging lobby, and bot AI is switched off for the
        // pregame, before the match is stored in activeMatch. The border then shows the starting
        // zone.
        applyHumanRuntimeTags(server, runtime);
        teleportHumansToPoint(server, runtime, runtime.stagingDimensionId, runtime.lobbyPos, false);
        botRuntimeService.setArenaBotsAiEnabled(resolvedArenaDefinition.arenaId(), server, false);
        activeMatch = runtime;
        applyZoneVisual(level, runtime.zone);
        if (restoreBackend == RestoreBackend.NONE) {
            broadcastToHumans(server, runtime, "restore_snapshot=skipped mode=" + resolvedArenaDefinition.restoreMode());
        } else if (restoreBackend == RestoreBackend.DISK_SNAPSHOT) {
            broadcastToHumans(server, runtime, "restore_snapshot=disk mode=" + resolvedArenaDefinition.restoreMode());
        } else {
            broadcastToHumans(server, runtime, "restore_snapshot=memory mode=" + resolvedArenaDefinition.restoreMode());
        }

        // Seconds are countdownTicks divided by 20; for example, 1,200 ticks announce 60.
        broadcastToHumans(server, runtime, "match_phase=COUNTDOWN seconds=" + (runtime.countdownTicks / 20));

        return StartOutcome.success(runtime.matchId, runtime.arenaId);
    }

    /**
     * Forces the running match on this arena into ENDING and runs one tick at once. The first
     * ENDING tick (phaseTicks 1) therefore clears generated loot containers and starts extracting
     * humans before this returns.
     */
    public synchronized ForceStopOutcome forceCompleteActiveMatch(MinecraftServer server, UUID arenaId, String reason) {
        if (activeMatch == null) {
            return ForceStopOutcome.failure("force_stop_no_active_match");
        }
        if (!activeMatch.arenaId.equals(arenaId)) {
            return ForceStopOutcome.failure("force_stop_wrong_arena_active=" + activeMatch.arenaId);
        }
        transitionTo(activeMatch, MatchPhase.ENDING, "forced:" + reason);
        tick(server);
        return ForceStopOutcome.success("force_stop_accepted");
    }

    /**
     * Debug helper that eliminates every alive participant except one named human. The name match
     * ignores case and searches only online humans, so an offline survivor fails with
     * survivor_not_found.
     */
    public synchronized DebugKillOutcome debugEliminateAllExcept(MinecraftServer server, String survivorName) {
        if (activeMatch == null) {
            return DebugKillOutcome.failure("debug_killallbut_no_active_match");
        }
        if (survivorName == null || survivorName.isBlank()) {
            return DebugKillOutcome.failure("debug_killallbut_empty_survivor");
        }

        UUID survivorId = null;
        String resolvedSurvivorName = survivorName;
        for (UUID participantId : activeMatch.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(participantId);
            if (player == null) {
                continue;
            }
            if (player.m_36316_().getName().equalsIgnoreCase(survivorName)) {
                survivorId = participantId;
                resolvedSurvivorName = player.m_36316_().getName();
                break;
            }
        }
        if (survivorId == null) {
            return DebugKillOutcome.failure("debug_killallbut_survivor_not_found");
        }

        int eliminatedHumans = 0;
        int eliminatedBots = 0;
        // Walks a copy of the set. Only members still alive are eliminated and counted, so those
        // already gone add nothing to the totals.
        for (UUID participantId : List.copyOf(activeMatch.humanParticipants)) {
            if (participantId.equals(survivorId)) {
                continue;
            }
            if (!isAliveMember(activeMatch, participantId)) {
                continue;
            }
            eliminateMember(server, activeMatch, participantId, "debug_killallbut");
            eliminatedHumans++;
        }

        ServerLevel battleLevel = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, activeMatch.battleDimensionId));
        // Each alive bot is first eliminated in the match state. If its entity is loaded in the
        // battle level and m_6084_() is true, m_146870_() is then called on it. Unloaded bots are
        // still counted as eliminated.
        for (UUID botId : List.copyOf(activeMatch.botParticipants)) {
            if (!isAliveMember(activeMatch, botId)) {
                continue;
            }
            eliminateMember(server, activeMatch, botId, "debug_killallbut");
            if (battleLevel != null) {
                Entity botEntity = battleLevel.m_8791_(botId);
                if (botEntity != null && botEntity.m_6084_()) {
                    botEntity.m_146870_();
                }
            }
            eliminatedBots++;
        }

        if (isEliminationPhase(activeMatch.phase)) {
            // Allow pending winner transitions to settle immediately (if only one team has survivors).
            tick(server);
        }
        return DebugKillOutcome.success(resolvedSurvivorName, eliminatedHumans, eliminatedBots);
    }

    /**
     * Handles a human death only during elimination phases. eliminateMember ignores a player who
     * is already eliminated, although this method still returns true.
     */
    public synchronized boolean handlePlayerDeath(MinecraftServer server, UUID playerId) {
        if (activeMatch == null || !activeMatch.humanParticipants.contains(playerId)) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        eliminateMember(server, activeMatch, playerId, "death");
        return true;
    }

    /**
     * Runs shouldCountDeath before eliminating, so a lethal hit from an outsider does not count,
     * while a participant's hit or unattributed damage does. Returns true once eliminateMember has
     * been called.
     */
    public synchronized boolean handlePlayerLethalDamage(
            MinecraftServer server,
            ServerPlayer player,
            DamageSource source,
            @Nullable UUID attackerId
    ) {
        if (activeMatch == null || !activeMatch.humanParticipants.contains(player.m_20148_())) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        if (!shouldCountDeath(player.m_20148_(), source, attackerId)) {
            return false;
        }
        eliminateMember(server, activeMatch, player.m_20148_(), "lethal_damage_intercept");
        return true;
    }

    /**
     * Bot deaths reported by an event use the same elimination path as the per-tick scan in
     * updateBotEliminationsFromState. Whichever runs first removes the bot, and the other finds it
     * already gone.
     */
    public synchronized boolean handleBotDeath(MinecraftServer server, UUID botId) {
        if (activeMatch == null || !activeMatch.botParticipants.contains(botId)) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        eliminateMember(server, activeMatch, botId, "bot_death_event");
        return true;
    }

    /**
     * A logout during an elimination phase eliminates the player at once. Without this call,
     * updateHumanEliminationsFromState would catch the missing player on the next tick with reason
     * offline.
     */
    public synchronized boolean handlePlayerLogout(MinecraftServer server, UUID playerId) {
        if (activeMatch == null || !activeMatch.humanParticipants.contains(playerId)) {
            return false;
        }
        if (!isEliminationPhase(activeMatch.phase)) {
            return false;
        }
        eliminateMember(server, activeMatch, playerId, "logout");
        return true;
    }

    /**
     * Advances the running match by one tick. phaseTicks is raised before the state-based
     * eliminations and before the phase handler, so the first tick after any transitionTo runs the
     * new handler with phaseTicks 1. Several handlers rely on that value for one-time work.
     */
    public synchronized void tick(MinecraftServer server) {
        if (activeMatch == null) {
            return;
        }
        ActiveMatch match = activeMatch;

        // If the battle level is missing, pending loot arming is cancelled and the match is marked
        // ERROR before any phase work runs.
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, match.battleDimensionId));
        if (level == null) {
            LootMarkerService.cancelPendingArmingForArena(server, match.arenaId);
            transitionTo(match, MatchPhase.ERROR, "match_dimension_unavailable");
            return;
        }

        match.phaseTicks += 1L;
        // Humans are rechecked only in elimination phases, but bots in every phase. These scans
        // catch deaths or departures that no event reported.
        updateHumanEliminationsFromState(server, match);
        updateBotEliminationsFromState(level, match);

        switch (match.phase) {
            case COUNTDOWN -> tickCountdown(server, level, match);
            case GRACE_PERIOD -> tickGrace(server, level, match);
            case ACTIVE -> tickActive(server, level, match);
            case ENDING -> tickEnding(server, level, match);
            case RESTORING -> tickRestoring(server, level, match);
            case POST_RESET -> tickPostReset(server, match);
            case ERROR -> tickError(server, level, match);
            default -> {
            }
        }
    }

    /**
     * Immediate teardown without a block or inventory restore. It cancels loot arming, removes
     * generated containers and puts the border back when the battle level exists, then pauses
     * bots, strips tags and forgets the match.
     */
    public synchronized void clear(MinecraftServer server) {
        if (activeMatch == null) {
            return;
        }
        LootMarkerService.cancelPendingArmingForArena(server, activeMatch.arenaId);
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, activeMatch.battleDimensionId));
        if (level != null) {
            LootMarkerService.clearGeneratedContainersForArena(server, activeMatch.arenaId, level);
            restoreWorldBorderSnapshot(level, activeMatch.worldBorderSnapshot);
        }
        BotRuntimeService.forServer(server).setArenaBotsAiEnabled(activeMatch.arenaId, server, false);
        clearHumanRuntimeTags(server, activeMatch);
        activeMatch = null;
    }

    /**
     * Runs loot arming on every countdown tick and, every 20th tick, reports the remaining seconds
     * and arming progress. When time is up it waits for arming to finish. It then sends humans to
     * their spawns and moves to GRACE_PERIOD, or straight to ACTIVE when there is no grace time.
     */
    private void tickCountdown(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        LootMarkerService.ArmingTickResult lootArming = LootMarkerService.tickQueuedArenaLootArming(
                server,
                match.arenaId,
                LOOT_ARMING_OPS_PER_TICK
        );
        if (match.phaseTicks % 20L == 0L) {
            // Adding 19 before dividing rounds up. With countdownTicks 1,200 and phaseTicks 20,
            // this shows (1,180 + 19) / 20 = 59 seconds. While the countdown overruns because loot
            // is still arming, the value stays at 0.
            long remainingSeconds = Math.max(0L, (match.countdownTicks - match.phaseTicks + 19L) / 20L);
            broadcastToHumans(server, match, "BR COUNTDOWN " + remainingSeconds + "s | players=" + countAliveHumanMembers(match));
            if (lootArming.pending() && !lootArming.done()) {
                broadcastToHumans(
                        server,
                        match,
                        "BR PREPARING LOOT " + lootArming.processedPlacements() + "/" + lootArming.totalPlacements()
                );
            }
        }
        // The countdown can run past its length here, because the return below keeps the match in
        // COUNTDOWN until loot arming reports done.
        if (match.countdownTicks <= 0 || match.phaseTicks >= match.countdownTicks) {
            if (lootArming.pending() && !lootArming.done()) {
                return;
            }
            // Spawn teleports happen once, at the end of the countdown, so GRACE_PERIOD starts
            // with humans already on the battle level.
            teleportHumansToSpawns(server, match, level);
            if (match.graceTicks > 0) {
                transitionTo(match, MatchPhase.GRACE_PERIOD, "grace_start");
                broadcastToHumans(server, match, "match_phase=GRACE_PERIOD seconds=" + (match.graceTicks / 20));
            } else {
                transitionTo(match, MatchPhase.ACTIVE, "active_start");
                // Bots are settled in place before their AI is switched on, so combat starts from
                // positions that pass isBotCombatReadyPosition where one can be found.
                stabilizeBotsForCombatStart(level, match);
                BotRuntimeService.forServer(server).setArenaBotsAiEnabled(match.arenaId, server, true);
                logBotPresenceAtCombatStart(level, match);
                broadcastToHumans(server, match, "match_phase=ACTIVE");
            }
        }
    }

    /**
     * Same pattern as tickCountdown, but for the grace period. Loot arming continues, the
     * per-second reports count down graceTicks, and ACTIVE begins only after the grace time has
     * passed and arming reports done.
     */
    private void tickGrace(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        LootMarkerService.ArmingTickResult lootArming = LootMarkerService.tickQueuedArenaLootArming(
                server,
                match.arenaId,
                LOOT_ARMING_OPS_PER_TICK
        );
        if (match.phaseTicks % 20L == 0L) {
            long remainingSeconds = Math.max(0L, (match.graceTicks - match.phaseTicks + 19L) / 20L);
            broadcastToHumans(server, match, "BR GRACE " + remainingSeconds + "s | players=" + countAliveHumanMembers(match));
            if (lootArming.pending() && !lootArming.done()) {
                broadcastToHumans(
                        server,
                        match,
                        "BR PREPARING LOOT " + lootArming.processedPlacements() + "/" + lootArming.totalPlacements()
                );
            }
        }
        if (match.phaseTicks >= match.graceTicks) {
            if (lootArming.pending() && !lootArming.done()) {
                return;
            }
            transitionTo(match, MatchPhase.ACTIVE, "active_start");
            stabilizeBotsForCombatStart(level, match);
            BotRuntimeService.forServer(server).setArenaBotsAiEnabled(match.arenaId, server, true);
            logBotPresenceAtCombatStart(level, match);
            broadcastToHumans(server, match, "match_phase=ACTIVE");
        }
    }

    /**
     * Each ACTIVE tick advances activeTicks, recomputes the zone radius, announces a new zone
     * phase when one starts and resizes the border. Zone damage and the status line go out every
     * 20th active tick.
     */
    private void tickActive(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        match.activeTicks += 1L;
        updateZone(match);
        announceZonePhaseIfNeeded(server, match);
        applyZoneVisual(level, match.zone);

        if (match.activeTicks % 20L == 0L) {
            applyZoneDamage(server, level, match);
            broadcastToHumans(
                    server,
                    match,
                    "BR ACTIVE | zone=" + String.format(Locale.ROOT, "%.1f", match.zone.currentRadius) +
                            " | teams=" + match.aliveTeamCount() + "/" + match.teamById.size() +
                            " | players=" + countAliveHumanMembers(match)
            );
        }
        announceMatchIntensityIfNeeded(server, match);

        // Ends the match when at most one team has alive members. With exactly one, that team
        // becomes the winner; with none, the result is a draw and winnerTeamId stays empty. A
        // match started with a single team ends on its first ACTIVE tick.
        int aliveTeams = match.aliveTeamCount();
        if (aliveTeams <= 1) {
            Optional<UUID> winnerTeamId = match.teamById.values().stream()
                    .filter(team -> !team.aliveMembers.isEmpty())
                    .map(team -> team.teamId)
                    .findFirst();
            match.winnerTeamId = winnerTeamId;
            announceWinner(server, match, winnerTeamId);
            transitionTo(match, MatchPhase.ENDING, aliveTeams == 0 ? "draw" : ("winner_team=" + winnerTeamId.get()));
        }
    }

    /**
     * Waits for humans to leave the arena bounds before restoring. On the first ENDING tick it
     * clears generated loot containers, and on every tick it keeps bot AI off and extracts humans
     * still inside. If any remain after 200 ticks, the match goes to ERROR instead of RESTORING.
     */
    private void tickEnding(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        if (match.phaseTicks == 1L) {
            broadcastToHumans(server, match, "BR ENDING | restore in progress");
            LootMarkerService.clearGeneratedContainersForArena(server, match.arenaId, level);
        }

        BotRuntimeService.forServer(server).setArenaBotsAiEnabled(match.arenaId, server, false);
        int extractedHumans = extractHumansStillInArenaToExit(server, level, match);
        // The count is taken after the extraction attempt, so a tick that moves everyone out goes
        // on to RESTORING in the same call.
        int humansStillInArena = participantsInArenaCount(level, match);
        if (humansStillInArena > 0) {
            if (match.phaseTicks % 20L == 0L || extractedHumans > 0) {
                BattleRoyaleExpress.LOGGER.info(
                        "BR restore_waiting_for=exit_extraction arena={} match={} participants_in_arena={} extracted_this_tick={} ticks={} timeout_ticks={}",
                        match.arenaId,
                        match.matchId,
                        humansStillInArena,
                        extractedHumans,
                        match.phaseTicks,
                        EXIT_EXTRACTION_TIMEOUT_TICKS
                );
            }
            if (match.phaseTicks < EXIT_EXTRACTION_TIMEOUT_TICKS) {
                return;
            }
            transitionTo(match, MatchPhase.ERROR, "exit_extraction_timeout participants_in_arena=" + humansStillInArena);
            return;
        }

        String triggerReason = extractedHumans > 0
                ? "participants_extracted_to_exit"
                : "participants_already_clear";
        BattleRoyaleExpress.LOGGER.info(
                "BR restore_trigger={} arena={} match={} ticks={}",
                triggerReason,
                match.arenaId,
                match.matchId,
                match.phaseTicks
        );

        transitionTo(match, MatchPhase.RESTORING, "restore_start");
    }

    /**
     * Does all restore work in one tick. Containers, border, bots, loose entities and loot drops
     * are cleaned up, then the chosen backend restores blocks. A restore failure moves the match
     * to ERROR and returns before inventories are restored or the queue is finished.
     */
    private void tickRestoring(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        LootMarkerService.clearGeneratedContainersForArena(server, match.arenaId, level);
        restoreWorldBorderSnapshot(level, match.worldBorderSnapshot);

        int despawnedBots = BotRuntimeService.forServer(server).despawnArenaBots(match.arenaId, server);
        int purgedEntities = purgeRuntimeEntities(level, match);
        int purgedLootDrops = purgeLootContainerDrops(level, match);

        long restoredBlocks = 0L;
        String restoreMessage = "restore_skipped";
        switch (match.restoreBackend) {
            case MEMORY_SNAPSHOT -> {
                ArenaSnapshotService.RestoreResult restoreResult = ArenaSnapshotService.restore(level, match.snapshot);
                if (!restoreResult.success()) {
                    transitionTo(match, MatchPhase.ERROR, "restore_failed:" + restoreResult.message());
                    return;
                }
                restoredBlocks = restoreResult.restoredBlockCount();
                restoreMessage = restoreResult.message();
            }
            case DISK_SNAPSHOT -> {
                ArenaDiskSnapshotService.RestoreResult restoreResult =
                        ArenaDiskSnapshotService.restoreSnapshot(level, match.arenaId);
                if (!restoreResult.success()) {
                    transitionTo(match, MatchPhase.ERROR, "restore_failed:" + restoreResult.message());
                    return;
                }
                restoreMessage = restoreResult.message();
            }
            case NONE -> {
            }
        }

        // Inventories are restored only after the block restore succeeds, and the arena's active
        // queue is finished before POST_RESET begins.
        int restoredPlayers = InventoryIsolationService.forServer(server).restoreParticipantsForArena(match.arenaId, server);
        EnrollmentQueue.forServer(server).finishActiveQueueForArena(match.arenaId);

        transitionTo(match, MatchPhase.POST_RESET, "restore_done");
        broadcastToHumans(server, match,
                "match_phase=POST_RESET restored_players=" + restoredPlayers
                        + " despawned_bots=" + despawnedBots
                        + " purged_entities=" + purgedEntities
                        + " purged_loot_drops=" + purgedLootDrops
                        + " restore_backend=" + match.restoreBackend
                        + " restored_blocks=" + restoredBlocks
                        + " restore_message=" + restoreMessage
        );
    }

    /**
     * Spreads post-match work over several ticks. Tick 1 sets humans back to SURVIVAL, resets
     * their state and removes their tags; tick 2 shows the victory title and effects. From tick
     * 20, bot AI is switched off and the match is forgotten, which lets the next startMatch
     * proceed.
     */
    private void tickPostReset(MinecraftServer server, ActiveMatch match) {
        if (match.phaseTicks == 1L) {
            restoreHumanPostMatchState(server, match);
            clearHumanRuntimeTags(server, match);
        }

        if (match.phaseTicks == 2L) {
            triggerWinnerCelebrationAfterExit(server, match);
        }

        if (match.phaseTicks < 20L) {
            return;
        }
        BotRuntimeService.forServer(server).setArenaBotsAiEnabled(match.arenaId, server, false);
        activeMatch = null;
    }

    /**
     * Runs once. It cleans loot containers and drops, restores the border, finishes the arena's
     * queue, pauses bots, strips tags and clears activeMatch in the same tick. Unlike RESTORING,
     * it runs no block restore and no inventory restore.
     */
    private void tickError(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        LootMarkerService.clearGeneratedContainersForArena(server, match.arenaId, level);
        purgeLootContainerDrops(level, match);
        restoreWorldBorderSnapshot(level, match.worldBorderSnapshot);
        EnrollmentQueue.forServer(server).finishActiveQueueForArena(match.arenaId);
        BotRuntimeService.forServer(server).setArenaBotsAiEnabled(match.arenaId, server, false);
        clearHumanRuntimeTags(server, match);
        activeMatch = null;
    }

    /**
     * Parses the arena's dimension string. Either a null result from m_135820_ or a dimension the
     * server lacks yields empty.
     */
    private static Optional<ServerLevel> resolveArenaLevel(MinecraftServer server, ArenaDefinition arenaDefinition) {
        ResourceLocation dimensionId = ResourceLocation.m_135820_(arenaDefinition.dimensionId());
        if (dimensionId == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId)));
    }

    /**
     * Prefers a per-arena cage in the level looked up by Level.f_46430_. When that level is
     * missing, staging falls back to the arena's own dimension at the configured lobby position,
     * and no cage is built.
     */
    private static StagingRuntime resolveOrCreateStagingRuntime(
            MinecraftServer server,
            UUID arenaId,
            ResourceLocation fallbackDimensionId,
            BlockPos fallbackLobbyPos
    ) {
        ServerLevel endLevel = server.m_129880_(Level.f_46430_);
        if (endLevel == null) {
            BlockPos lobby = fallbackLobbyPos.m_7949_();
            return new StagingRuntime(fallbackDimensionId, lobby, lobby.m_6630_(1));
        }

        BlockPos center = computeStagingCenter(arenaId);
        buildStagingCage(endLevel, center);
        return new StagingRuntime(endLevel.m_46472_().m_135782_(), center, center.m_6630_(1));
    }

    /**
     * Derives cage coordinates from the arena id alone, so the same arena always gets the same
     * cage. X comes from the mixed bits and Z from their upper 32 bits. floorMod keeps both
     * non-negative before the shift into -2,000,000 to 1,999,999.
     */
    private static BlockPos computeStagingCenter(UUID arenaId) {
        long mixed = arenaId.getMostSignificantBits() ^ Long.rotateLeft(arenaId.getLeastSignificantBits(), 17);
        int x = (int) Math.floorMod(mixed, STAGING_COORD_RANGE * 2L) - STAGING_COORD_RANGE;
        int z = (int) Math.floorMod(mixed >>> 32, STAGING_COORD_RANGE * 2L) - STAGING_COORD_RANGE;
        // Pushes values near the origin outward: X 3,000 becomes 13,000, X -500 becomes -10,500
        // and X 0 becomes 10,000. Every cage therefore lies at least 10,000 blocks from the origin
        // on both axes.
        if (Math.abs(x) < STAGING_COORD_SAFE_GAP) {
            x += x >= 0 ? STAGING_COORD_SAFE_GAP : -STAGING_COORD_SAFE_GAP;
        }
        if (Math.abs(z) < STAGING_COORD_SAFE_GAP) {
            z += z >= 0 ? STAGING_COORD_SAFE_GAP : -STAGING_COORD_SAFE_GAP;
        }
        return new BlockPos(x, STAGING_BASE_Y, z);
    }

    /**
     * Rebuilds the cage on each start by writing every cell of the box. Cells on any of the six
     * faces get one block state, and the inner 18 by 3 by 18 space gets another. With center X 100
     * the box spans X 90 to 109 and Y 90 to 94, and lobbyPos is a floor cell.
     */
    private static void buildStagingCage(ServerLevel level, BlockPos center) {
        int half = STAGING_CAGE_SIZE_XZ / 2;
        int minX = center.m_123341_() - half;
        int maxX = minX + STAGING_CAGE_SIZE_XZ - 1;
        int minZ = center.m_123343_() - half;
        int maxZ = minZ + STAGING_CAGE_SIZE_XZ - 1;
        int minY = center.m_123342_();
        int maxY = minY + STAGING_CAGE_HEIGHT - 1;

        // Chunk coordinates are block coordinates shifted right by 4. Each chunk the box touches
        // is requested before the block writes.
        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                level.m_6325_(chunkX, chunkZ);
            }
        }

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    boolean boundary = x == minX || x == maxX
                            || z == minZ || z == maxZ
                            || y == minY || y == maxY;
                    level.m_7731_(pos, boundary ? Blocks.f_50375_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Only the first marker of a type is used. Returns empty when the arena has none.
     */
    private static Optional<BlockPos> firstMarker(ArenaDefinition definition, MarkerType markerType) {
        List<BlockPos> positions = definition.markers().getOrDefault(markerType, List.of());
        if (positions.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(positions.get(0));
    }

    /**
     * Returns an immutable copy, so callers cannot change the arena definition's lists.
     */
    private static List<BlockPos> markerList(ArenaDefinition definition, MarkerType markerType) {
        return List.copyOf(definition.markers().getOrDefault(markerType, List.of()));
    }

    private static Optional<ArenaDefinition> refreshArenaDefinitionForStart(ServerLevel level, ArenaDefinition arenaDefinition) {
        // Re-scan the arena at match start so current markers are picked up.
        ArenaRegistryService.upsertFromCore(level, arenaDefinition.corePos());
        return ArenaRegistryService.findByCorePos(level, arenaDefinition.corePos());
    }

    /**
     * Only the first EXIT marker is considered. An arena without one cannot start, and the missing
     * marker is logged here.
     */
    private static Optional<ResolvedExitTeleport> resolveSafeExitTeleport(ServerLevel level, ArenaDefinition definition) {
        List<BlockPos> exitMarkers = markerList(definition, MarkerType.EXIT);
        if (exitMarkers.isEmpty()) {
            BattleRoyaleExpress.LOGGER.error(
                    "BR exit_missing arena={} dim={}",
                    definition.arenaId(),
                    level.m_46472_().m_135782_()
            );
            return Optional.empty();
        }
        return resolveSafeExitTeleport(level, definition.arenaId(), exitMarkers.get(0), null);
    }

    /**
     * Given a participant id, this first tries that player's own preferred spot near the marker,
     * which spreads players out. Otherwise, or when that fails, it scans squares of growing size
     * one block above the marker, running cells by dx and then dz from -radius. Inner cells are
     * retried at every size, so up to 84 checks can run.
     */
    private static Optional<ResolvedExitTeleport> resolveSafeExitTeleport(
            ServerLevel level,
            UUID arenaId,
            BlockPos exitMarker,
            @Nullable UUID participantId
    ) {
        // The marker's chunk is requested before any block checks around it.
        ensureChunkLoaded(level, exitMarker);
        if (participantId != null) {
            Optional<ResolvedExitTeleport> preferred = resolvePreferredExitTeleport(level, exitMarker, participantId);
            if (preferred.isPresent()) {
                return preferred;
            }
        }
        for (int radius = 0; radius <= EXIT_SAFE_SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Optional<ResolvedExitTeleport> candidate = tryResolveExitTeleport(
                            level,
                            exitMarker,
                            new BlockPos(
                                    exitMarker.m_123341_() + dx,
                                    exitMarker.m_123342_() + 1,
                                    exitMarker.m_123343_() + dz
                            )
                    );
                    if (candidate.isPresent()) {
                        return candidate;
                    }
                }
            }
        }
        BattleRoyaleExpress.LOGGER.error(
                "BR exit_no_safe_target arena={} dim={} marker={}",
                arenaId,
                level.m_46472_().m_135782_(),
                exitMarker
        );
        return Optional.empty();
    }

    /**
     * Picks a fixed per-player point around the marker: an angle of 0 to 359 degrees and a
     * distance of 1 to 4 blocks, both taken from the UUID bits. At 90 degrees and distance 3, the
     * point lies about three blocks along Z from the marker. That point and its 3 by 3
     * neighbourhood are tried, with the center tried twice.
     */
    private static Optional<ResolvedExitTeleport> resolvePreferredExitTeleport(
            ServerLevel level,
            BlockPos exitMarker,
            UUID participantId
    ) {
        long mixed = participantId.getMostSignificantBits() ^ Long.rotateLeft(participantId.getLeastSignificantBits(), 19);
        // Masking with Long.MAX_VALUE clears the sign bit, so the remainder is always 0 to 359.
        double angle = ((mixed & Long.MAX_VALUE) % 360L) * (Math.PI / 180.0D);
        // floorMod of the upper 32 bits by 4 gives 0 to 3, so the distance is 1 to 4 blocks.
        int preferredRadius = 1 + (int) Math.floorMod(mixed >>> 32, 4L);
        BlockPos preferred = new BlockPos(
                exitMarker.m_123341_() + Mth.m_14107_(Math.cos(angle) * preferredRadius),
                exitMarker.m_123342_() + 1,
                exitMarker.m_123343_() + Mth.m_14107_(Math.sin(angle) * preferredRadius)
        );
        for (int radius = 0; radius <= 1; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Optional<ResolvedExitTeleport> candidate = tryResolveExitTeleport(
                            level,
                            exitMarker,
                            preferred.m_7918_(dx, 0, dz)
                    );
                    if (candidate.isPresent()) {
                        return candidate;
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * A candidate is first moved vertically by adjustSpawnToSafeFeet and must then also pass
     * isSafeExitFeetPosition, because that adjustment can return its last-resort position
     * unchecked. The teleport target is the block's center on X and Z at the feet Y.
     */
    private static Optional<ResolvedExitTeleport> tryResolveExitTeleport(
            ServerLevel level,
            BlockPos exitMarker,
            BlockPos candidate
    ) {
        BlockPos safeFeet = adjustSpawnToSafeFeet(level, candidate);
        if (!isSafeExitFeetPosition(level, safeFeet)) {
            return Optional.empty();
        }
        Vec3 teleportPos = new Vec3(
                safeFeet.m_123341_() + 0.5D,
                safeFeet.m_123342_(),
                safeFeet.m_123343_() + 0.5D
        );
        return Optional.of(new ResolvedExitTeleport(exitMarker, safeFeet, teleportPos));
    }

    /**
     * Reads the mode ignoring case and after trimming. Null, blank, NONE, OFF and DISABLED turn
     * restore off, while MEMORY and MEMORY_SNAPSHOT select memory. Any other text, such as "disk",
     * selects CHUNK_SNAPSHOT, which then needs a saved disk snapshot.
     */
    private static ConfiguredRestoreMode resolveConfiguredRestoreMode(ArenaDefinition definition) {
        String restoreMode = definition.restoreMode() == null
                ? ""
                : definition.restoreMode().trim().toUpperCase(Locale.ROOT);
        if (restoreMode.isBlank() || "NONE".equals(restoreMode) || "OFF".equals(restoreMode) || "DISABLED".equals(restoreMode)) {
            return ConfiguredRestoreMode.DISABLED;
        }
        if ("MEMORY".equals(restoreMode) || "MEMORY_SNAPSHOT".equals(restoreMode)) {
            return ConfiguredRestoreMode.MEMORY_SNAPSHOT;
        }
        return ConfiguredRestoreMode.CHUNK_SNAPSHOT;
    }

    /**
     * Memory capture is allowed for any volume when at least two ARENA_BOUNDARY markers exist.
     * With automatic bounds it is refused above 250,000 blocks.
     */
    private static boolean shouldCaptureMemorySnapshot(ArenaDefinition definition, ArenaBounds bounds) {
        if (resolveConfiguredRestoreMode(definition) != ConfiguredRestoreMode.MEMORY_SNAPSHOT) {
            return false;
        }
        boolean hasExplicitBoundaries = definition.markerCount(MarkerType.ARENA_BOUNDARY) >= 2;
        if (!hasExplicitBoundaries && bounds.volume() > MAX_AUTOBOUNDS_SNAPSHOT_BLOCKS) {
            return false;
        }
        return true;
    }

    /**
     * Uses the PLAYER_SPAWN markers when present, each adjusted vertically by
     * adjustSpawnToSafeFeet. Otherwise it generates points evenly on a circle around the zone
     * center.
     */
    private static List<BlockPos> resolveRuntimePlayerSpawns(
            ServerLevel level,
            ArenaDefinition definition,
            QueueState queueState,
            ZoneRuntime zone
    ) {
        List<BlockPos> configured = markerList(definition, MarkerType.PLAYER_SPAWN);
        if (!configured.isEmpty()) {
            List<BlockPos> adjusted = new ArrayList<>(configured.size());
            for (BlockPos marker : configured) {
                ensureChunkLoaded(level, marker);
                adjusted.add(adjustSpawnToSafeFeet(level, marker));
            }
            return List.copyOf(adjusted);
        }

        // Generates at least 8 points, or one per queued team when more teams are queued.
        int targetSpawnCount = Math.max(8, queueState.teamCount());
        // The ring radius is 85 percent of the starting zone radius, clamped to 16 through 180.
        // Zones from resolveZoneRuntime start at 500 or more, so 500 gives 425, clamped to 180.
        int radius = Math.max(16, Math.min((int) Math.floor(zone.initialRadius * 0.85D), 180));
        Vec3 center = zone.center;
        List<BlockPos> generated = new ArrayList<>(targetSpawnCount);
        for (int spawnIndex = 0; spawnIndex < targetSpawnCount; spawnIndex++) {
            // Points are spaced by a full turn divided by the count, so 8 points sit every 45
            // degrees.
            double angle = (2.0D * Math.PI * spawnIndex) / targetSpawnCount;
            int x = Mth.m_14107_(center.f_82479_ + Math.cos(angle) * radius);
            int z = Mth.m_14107_(center.f_82481_ + Math.sin(angle) * radius);
            // The column's chunk is requested first. The height from m_6924_ with
            // MOTION_BLOCKING_NO_LEAVES then becomes the starting Y for adjustSpawnToSafeFeet.
            ensureChunkLoaded(level, new BlockPos(x, level.m_141937_(), z));
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos marker = new BlockPos(x, y, z);
            generated.add(adjustSpawnToSafeFeet(level, marker));
        }
        if (generated.isEmpty()) {
            // Fallback to core marker if automatic spawn generation fails.
            generated.add(definition.corePos());
        }
        return List.copyOf(generated);
    }

    /**
     * Finds a Y at this X and Z that passes isSafeFeetPosition. The search starts from the
     * candidate's Y clamped into the level's usable range, then alternates up and down for up to
     * 24 blocks, taking the upper match first at each distance. From base 64 it tries 64, 65, 63,
     * 66, 62 and so on.
     */
    private static BlockPos adjustSpawnToSafeFeet(ServerLevel level, BlockPos candidate) {
        ensureChunkLoaded(level, candidate);
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 2;
        int baseY = Mth.m_14045_(candidate.m_123342_(), minY, maxY);

        for (int offset = 0; offset <= 24; offset++) {
            int upY = baseY + offset;
            if (upY <= maxY) {
                BlockPos upFeet = new BlockPos(candidate.m_123341_(), upY, candidate.m_123343_());
                if (isSafeFeetPosition(level, upFeet)) {
                    return upFeet.m_7949_();
                }
            }
            if (offset == 0) {
                continue;
            }
            int downY = baseY - offset;
            if (downY >= minY) {
                BlockPos downFeet = new BlockPos(candidate.m_123341_(), downY, candidate.m_123343_());
                if (isSafeFeetPosition(level, downFeet)) {
                    return downFeet.m_7949_();
                }
            }
        }

        // When the 24-block search fails, the column's heightmap Y and the block above it are
        // tried. If neither passes, the heightmap Y is returned anyway, so callers that need a
        // passing position must check it again.
        int heightmapY = Mth.m_14045_(
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate.m_123341_(), candidate.m_123343_()),
                minY,
                maxY
        );
        BlockPos fallback = new BlockPos(candidate.m_123341_(), heightmapY, candidate.m_123343_());
        if (isSafeFeetPosition(level, fallback)) {
            return fallback.m_7949_();
        }
        if (heightmapY + 1 <= maxY) {
            BlockPos aboveFallback = fallback.m_7494_();
            if (isSafeFeetPosition(level, aboveFallback)) {
                return aboveFallback.m_7949_();
            }
        }
        // Last resort: the heightmap position, even if it is not safe.
        return fallback.m_7949_();
    }

    /**
     * A position passes only when its Y is above the level's lower value and below the upper value
     * minus one. In addition, the feet and head cells must pass the per-block shape test, and the
     * block below must fail it.
     */
    private static boolean isSafeFeetPosition(ServerLevel level, BlockPos feet) {
        if (feet.m_123342_() <= level.m_141937_() || feet.m_123342_() >= level.m_151558_() - 1) {
            return false;
        }
        BlockPos head = feet.m_7494_();
        BlockPos below = feet.m_7495_();
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
            return false;
        }
        if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) {
            return false;
        }
        return !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }

    /**
     * Requests the chunk that contains pos, using block coordinates shifted right by 4.
     */
    private static void ensureChunkLoaded(ServerLevel level, BlockPos pos) {
        level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /**
     * Adds a second per-cell test, through m_6425_ and m_76178_, on the feet and head on top of
     * isSafeFeetPosition. Exit targets and bot combat-start positions both use this stricter form.
     */
    private static boolean isSafeExitFeetPosition(ServerLevel level, BlockPos feet) {
        return isSafeFeetPosition(level, feet)
                && level.m_6425_(feet).m_76178_()
                && level.m_6425_(feet.m_7494_()).m_76178_();
    }

    /**
     * Reports true when some bot is mapped to a team id that a human also uses. Entries whose
     * entity id is itself a human participant are skipped. For example, human A on T1 with bot B
     * on T1 gives true, bot B on T2 gives false, and either map being empty gives false.
     */
    public static boolean hasHumanBotTeamCollision(
            Map<UUID, UUID> humanParticipantTeams,
            Map<UUID, UUID> botParticipantTeams
    ) {
        if (humanParticipantTeams.isEmpty() || botParticipantTeams.isEmpty()) {
            return false;
        }
        Set<UUID> humanTeamIds = new HashSet<>(humanParticipantTeams.values());
        for (Map.Entry<UUID, UUID> entry : botParticipantTeams.entrySet()) {
            if (humanParticipantTeams.containsKey(entry.getKey())) {
                continue;
            }
            UUID botTeamId = entry.getValue();
            if (humanTeamIds.contains(botTeamId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records every border value that restoreWorldBorderSnapshot later writes back, in the same
     * order.
     */
    private static WorldBorderSnapshot captureWorldBorderSnapshot(ServerLevel level) {
        WorldBorder worldBorder = level.m_6857_();
        return new WorldBorderSnapshot(
                worldBorder.m_6347_(),
                worldBorder.m_6345_(),
                worldBorder.m_61959_(),
                worldBorder.m_61965_(),
                worldBorder.m_61964_(),
                worldBorder.m_61968_(),
                worldBorder.m_61967_()
        );
    }

    /**
     * Turns the level's border into the zone outline. It is centered on the zone's X and Z and
     * sized to the zone diameter, which is twice the radius but never below 2. The
     * damage-per-block and both warning values are set to zero.
     */
    private static void applyZoneVisual(ServerLevel level, ZoneRuntime zone) {
        WorldBorder worldBorder = level.m_6857_();
        worldBorder.m_61949_(zone.center.f_82479_, zone.center.f_82481_);
        worldBorder.m_61917_(Math.max(2.0D, zone.currentRadius * 2.0D));
        worldBorder.m_61947_(0.0D);
        worldBorder.m_61952_(0);
        worldBorder.m_61944_(0);
    }

    /**
     * Writes back each captured value, including the safe-zone value that applyZoneVisual leaves
     * untouched.
     */
    private static void restoreWorldBorderSnapshot(ServerLevel level, WorldBorderSnapshot snapshot) {
        WorldBorder worldBorder = level.m_6857_();
        worldBorder.m_61949_(snapshot.centerX(), snapshot.centerZ());
        worldBorder.m_61917_(snapshot.size());
        worldBorder.m_61947_(snapshot.damagePerBlock());
        worldBorder.m_61939_(snapshot.damageSafeZone());
        worldBorder.m_61952_(snapshot.warningBlocks());
        worldBorder.m_61944_(snapshot.warningTime());
    }

    /**
     * Defaults to half the smaller horizontal span of the bounds, but never below 500. Bounds of
     * 300 by 1,200 give 150 and then 500; bounds of 1,400 by 1,600 give 700.
     */
    private static ZoneRuntime resolveZoneRuntime(ServerLevel level, BlockPos zoneCenterMarker, ArenaBounds bounds) {
        int defaultInitial = Math.max(
                DEFAULT_ZONE_INITIAL_RADIUS,
                Math.max(
                        8,
                        Math.min(bounds.max().m_123341_() - bounds.min().m_123341_(), bounds.max().m_123343_() - bounds.min().m_123343_()) / 2
                )
        );
        int initialRadius = defaultInitial;
        int finalRadius = 8;

        // A zone center block entity at the marker overrides both radii, still with a starting
        // minimum of 500 and a final radius of at least 1. Without one, the zone shrinks to 8.
        if (level.m_7702_(zoneCenterMarker) instanceof ZoneCenterMarkerBlockEntity zoneCenter) {
            initialRadius = Math.max(DEFAULT_ZONE_INITIAL_RADIUS, zoneCenter.initialRadius());
            finalRadius = Math.max(1, zoneCenter.finalRadius());
        }
        // Keeps the start larger than the end. A block entity asking for final 600 with start 500
        // ends up starting at 601.
        if (initialRadius <= finalRadius) {
            initialRadius = finalRadius + 1;
        }

        // The center is the middle of the marker block, one block up. The shrink lasts 24,000
        // ticks split into 10 phases.
        return new ZoneRuntime(
                new Vec3(zoneCenterMarker.m_123341_() + 0.5D, zoneCenterMarker.m_123342_() + 1.0D, zoneCenterMarker.m_123343_() + 0.5D),
                initialRadius,
                finalRadius,
                initialRadius,
                24_000L,
                DEFAULT_ZONE_SHRINK_PHASE_COUNT,
                DEFAULT_ZONE_DAMAGE_PER_SECOND
        );
    }

    /**
     * Takes the configured seconds, raised to at least 60, and multiplies by 20 ticks; 90 seconds
     * give 1,800 ticks.
     */
    private static int computeCountdownTicks() {
        return Math.max(MIN_PREGAME_SECONDS, BREConfig.COMMON.countdownSeconds.get()) * 20;
    }

    /**
     * A negative configured grace is treated as zero, which makes tickCountdown skip GRACE_PERIOD.
     */
    private static int computeGraceTicks() {
        return Math.max(0, BREConfig.COMMON.gracePeriodSeconds.get()) * 20;
    }

    /**
     * Tags only humans who are online and mapped to a team. Offline humans are skipped and stay
     * untagged.
     */
    private static void applyHumanRuntimeTags(MinecraftServer server, ActiveMatch match) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            UUID teamId = match.participantTeamByMember.get(playerId);
            if (teamId == null) {
                continue;
            }
            applyHumanRuntimeTag(player, match.arenaId, match.matchId, teamId);
        }
    }

    private static void applyHumanRuntimeTag(ServerPlayer player, UUID arenaId, UUID matchId, UUID teamId) {
        CompoundTag tag = player.getPersistentData();
        tag.m_128362_(TAG_ARENA_ID, arenaId);
        tag.m_128362_(TAG_MATCH_ID, matchId);
        tag.m_128362_(TAG_TEAM_ID, teamId);
        tag.m_128362_(TAG_TEAM_ID_LEGACY, teamId);
        tag.m_128379_(TAG_IS_BOT, false);
        tag.m_128379_(TAG_MANAGED, true);
    }

    /**
     * Removes all six keys from online humans. Players who are offline at this point keep their
     * tags.
     */
    private static void clearHumanRuntimeTags(MinecraftServer server, ActiveMatch match) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            CompoundTag tag = player.getPersistentData();
            tag.m_128473_(TAG_ARENA_ID);
            tag.m_128473_(TAG_MATCH_ID);
            tag.m_128473_(TAG_TEAM_ID);
            tag.m_128473_(TAG_TEAM_ID_LEGACY);
            tag.m_128473_(TAG_IS_BOT);
            tag.m_128473_(TAG_MANAGED);
        }
    }

    /**
     * The per-second status lines go through m_5661_ with the true flag, while one-off
     * announcements use sendChatToHumans. Offline participants are skipped.
     */
    private static void broadcastToHumans(MinecraftServer server, ActiveMatch match, String message) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_5661_(Component.m_237113_(message), true);
            }
        }
    }

    private static void sendChatToHumans(MinecraftServer server, ActiveMatch match, String message) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_213846_(Component.m_237113_(message));
            }
        }
    }

    /**
     * Counts alive members of HUMAN teams only, so bots never appear in the players figure or in
     * the announcer milestones.
     */
    private static int countAliveHumanMembers(ActiveMatch match) {
        int aliveHumans = 0;
        for (TeamRuntime team : match.teamById.values()) {
            if (team.teamKind != TeamKind.HUMAN) {
                continue;
            }
            aliveHumans += team.aliveMembers.size();
        }
        return aliveHumans;
    }

    /**
     * Logs how many tracked bots are loaded with m_6084_() true, loaded with it false, or not
     * found in the level when combat starts. Humans get a chat warning when bots are tracked but
     * none is loaded and passes that check.
     */
    private static void logBotPresenceAtCombatStart(ServerLevel level, ActiveMatch match) {
        int trackedBots = match.botParticipants.size();
        int loadedAliveBots = 0;
        int loadedDeadBots = 0;
        int missingBots = 0;
        for (UUID botId : match.botParticipants) {
            Entity entity = level.m_8791_(botId);
            if (entity == null) {
                missingBots++;
                continue;
            }
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                loadedAliveBots++;
                continue;
            }
            loadedDeadBots++;
        }
        BattleRoyaleExpress.LOGGER.info(
                "BR combat_start_bot_presence arena={} match={} tracked={} loaded_alive={} loaded_dead={} missing={}",
                match.arenaId,
                match.matchId,
                trackedBots,
                loadedAliveBots,
                loadedDeadBots,
                missingBots
        );
        if (trackedBots > 0 && loadedAliveBots == 0) {
            sendChatToHumans(
                    level.m_7654_(),
                    match,
                    "bot_presence_warning tracked=" + trackedBots + " loaded_alive=0 missing=" + missingBots
            );
        }
    }

    /**
     * Runs once per 20 active ticks, and each milestone fires only once. If the first check sees 4
     * humans alive, the 10 and 5 milestones are both announced in that second, and 3 follows
     * later. The final-duel message fires the first time exactly two teams are alive.
     */
    private static void announceMatchIntensityIfNeeded(MinecraftServer server, ActiveMatch match) {
        if (match.activeTicks % 20L != 0L) {
            return;
        }

        int aliveHumans = countAliveHumanMembers(match);
        for (int milestone : ANNOUNCER_PLAYER_MILESTONES) {
            if (aliveHumans <= milestone && !match.announcedAliveMilestones.contains(milestone)) {
                match.announcedAliveMilestones.add(milestone);
                String message = "ANNOUNCER: top_" + milestone + "_reached players_alive=" + aliveHumans;
                sendChatToHumans(server, match, message);
                playAlertSoundToHumans(server, match, SoundEvents.f_12216_.m_203334_(), 0.9f, 1.2f);
                BattleRoyaleExpress.LOGGER.info(
                        "BR announcer milestone={} arena={} match={} alive_humans={}",
                        milestone,
                        match.arenaId,
                        match.matchId,
                        aliveHumans
                );
            }
        }

        int aliveTeams = match.aliveTeamCount();
        if (aliveTeams == 2 && !match.finalDuelAnnounced) {
            match.finalDuelAnnounced = true;
            sendChatToHumans(server, match, "ANNOUNCER: FINAL_DUEL two_teams_remaining");
            sendTitleToHumans(server, match, "FINAL DUEL", "2 teams remaining", 8, 50, 12);
            playAlertSoundToHumans(server, match, SoundEvents.f_12563_, 0.45f, 1.45f);
            BattleRoyaleExpress.LOGGER.info("BR announcer final_duel arena={} match={}", match.arenaId, match.matchId);
        }
    }

    /**
     * Sent in chat before the ENDING transition. The title and effects for a human winner come
     * later, at POST_RESET tick 2.
     */
    private static void announceWinner(MinecraftServer server, ActiveMatch match, Optional<UUID> winnerTeamId) {
        if (winnerTeamId.isEmpty()) {
            sendChatToHumans(server, match, "BR result: draw");
            return;
        }
        TeamRuntime team = match.teamById.get(winnerTeamId.get());
        if (team == null) {
            sendChatToHumans(server, match, "BR result: winner_unknown");
            return;
        }
        sendChatToHumans(server, match, "BR winner: team=" + team.teamId + " kind=" + team.teamKind + " survivors=" + team.aliveMembers.size());
    }

    /**
     * Applies teleportPlayerToPoint to every online human participant, alive or eliminated;
     * offline ones are skipped.
     */
    private static void teleportHumansToPoint(
            MinecraftServer server,
            ActiveMatch match,
            ResourceLocation targetDimensionId,
            BlockPos targetPos,
            boolean spectatorMode
    ) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            teleportPlayerToPoint(server, player, targetDimensionId, targetPos, spectatorMode);
        }
    }

    /**
     * Same loop as teleportHumansToPoint, but taking an exact Vec3 target.
     */
    private static void teleportHumansToTarget(
            MinecraftServer server,
            ActiveMatch match,
            ResourceLocation targetDimensionId,
            Vec3 targetPos,
            boolean spectatorMode
    ) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            teleportPlayerToTarget(server, player, targetDimensionId, targetPos, spectatorMode);
        }
    }

    /**
     * Same loop using teleportPlayerDirectToTarget, which never takes the command path.
     */
    private static void teleportHumansDirectToTarget(
            MinecraftServer server,
            ActiveMatch match,
            ResourceLocation targetDimensionId,
            Vec3 targetPos,
            boolean spectatorMode
    ) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            teleportPlayerDirectToTarget(server, player, targetDimensionId, targetPos, spectatorMode);
        }
    }

    /**
     * Only humans in the battle level and inside the arena bounds, or still in a staging cage in
     * another level, are moved. Eliminated ones arrive as spectators.
     */
    private static int extractHumansStillInArenaToExit(
            MinecraftServer server,
            ServerLevel level,
            ActiveMatch match
    ) {
        int extracted = 0;
        // A human is moved when online and either on the battle level inside the bounds, or on
        // another level whose id matches the staging dimension. The second case catches players
        // still waiting in the cage.
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            boolean staged = player != null && player.m_9236_() != level
                    && player.m_284548_().m_46472_().m_135782_().equals(match.stagingDimensionId);
            if (player == null || !staged && (player.m_9236_() != level || !match.bounds.contains(player.m_20182_()))) {
                continue;
            }
            // Eliminated humans are sent as spectators, and alive ones in survival.
            boolean spectatorMode = !isAliveMember(match, playerId);
            if (extractHumanParticipantToExit(server, match, player, spectatorMode, "ending_exit_dispatch")) {
                extracted++;
            }
        }
        return extracted;
    }

    /**
     * Moves one human to their per-player spot near the exit marker in the battle dimension and
     * resets their state there. Returns false and logs when the battle level or an exit position
     * is unavailable, leaving the player where they are.
     */
    private static boolean extractHumanParticipantToExit(
            MinecraftServer server,
            ActiveMatch match,
            ServerPlayer player,
            boolean spectatorMode,
            String reason
    ) {
        ServerLevel battleLevel = server.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_,
                match.battleDimensionId
        ));
        if (battleLevel == null) {
            BattleRoyaleExpress.LOGGER.warn(
                    "BR exit_dispatch_skipped arena={} match={} player={} reason={} detail=battle_dimension_missing",
                    match.arenaId,
                    match.matchId,
                    player.m_6302_(),
                    reason
            );
            return false;
        }
        Optional<ResolvedExitTeleport> exitTeleportOptional = resolveSafeExitTeleport(
                battleLevel,
                match.arenaId,
                match.exitMarkerPos,
                player.m_20148_()
        );
        if (exitTeleportOptional.isEmpty()) {
            BattleRoyaleExpress.LOGGER.warn(
                    "BR exit_dispatch_skipped arena={} match={} player={} reason={} marker={} detail=no_safe_exit_target",
                    match.arenaId,
                    match.matchId,
                    player.m_6302_(),
                    reason,
                    match.exitMarkerPos
            );
            return false;
        }
        ResolvedExitTeleport exitTeleport = exitTeleportOptional.get();
        teleportPlayerDirectToTarget(
                server,
                player,
                match.battleDimensionId,
                exitTeleport.teleportPos(),
                spectatorMode
        );
        stabilizeHumanAfterExitTeleport(player);
        BattleRoyaleExpress.LOGGER.info(
                "BR exit_dispatch arena={} match={} player={} reason={} marker={} target={}",
                match.arenaId,
                match.matchId,
                player.m_6302_(),
                reason,
                exitTeleport.markerPos(),
                exitTeleport.teleportPos()
        );
        return true;
    }

    /**
     * Applies a fixed set of resets through several setters, zeroes f_19789_, passes Vec3.f_82478_
     * to m_20256_ and raises f_19802_ to at least 20 without lowering a larger value. Called after
     * exit teleports, after a failed extraction and at post-reset.
     */
    private static void stabilizeHumanAfterExitTeleport(ServerPlayer player) {
        player.m_21153_(player.m_21233_());
        player.m_7911_(0.0f);
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0f);
        player.m_36324_().m_150378_(0.0f);
        player.m_20301_(player.m_6062_());
        player.m_20095_();
        player.f_19789_ = 0.0f;
        player.m_20256_(Vec3.f_82478_);
        player.f_19802_ = Math.max(player.f_19802_, 20);
    }

    /**
     * Sets every online human back to GameType.SURVIVAL at POST_RESET tick 1, including those
     * eliminated as spectators, and applies the same resets used after exit teleports.
     */
    private static void restoreHumanPostMatchState(MinecraftServer server, ActiveMatch match) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            player.m_143403_(GameType.SURVIVAL);
            stabilizeHumanAfterExitTeleport(player);
        }
    }

    /**
     * Turns a block position into a target at the block's center on X and Z and one block above
     * it, so a floor position puts the player on top of it.
     */
    private static void teleportPlayerToPoint(
            MinecraftServer server,
            ServerPlayer player,
            ResourceLocation targetDimensionId,
            BlockPos targetPos,
            boolean spectatorMode
    ) {
        teleportPlayerToTarget(
                server,
                player,
                targetDimensionId,
                new Vec3(
                        targetPos.m_123341_() + 0.5D,
                        targetPos.m_123342_() + 1.0D,
                        targetPos.m_123343_() + 0.5D
                ),
                spectatorMode
        );
    }

    /**
     * Looks up the target level and, when it exists, sets the game mode before the move. A missing
     * dimension only logs a warning and leaves the player unchanged.
     */
    private static void teleportPlayerToTarget(
            MinecraftServer server,
            ServerPlayer player,
            ResourceLocation targetDimensionId,
            Vec3 targetPos,
            boolean spectatorMode
    ) {
        ServerLevel targetLevel = server.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_,
                targetDimensionId
        ));
        if (targetLevel == null) {
            BattleRoyaleExpress.LOGGER.warn("BR teleport target dimension unavailable player={} dim={}", player.m_6302_(), targetDimensionId);
            return;
        }

        if (spectatorMode) {
            player.m_143403_(GameType.SPECTATOR);
        } else {
            player.m_143403_(GameType.SURVIVAL);
        }
        teleportPlayerCommandAware(
                server,
                player,
                targetLevel,
                targetDimensionId,
                targetPos,
                player.m_146908_(),
                player.m_146909_()
        );
    }

    /**
     * Like teleportPlayerToTarget, but it always uses the direct m_8999_ call and never the
     * command. It requests the target chunk first and, after the move, zeroes f_19789_ and passes
     * Vec3.f_82478_ to m_20256_, all inside the bypass.
     */
    private static void teleportPlayerDirectToTarget(
            MinecraftServer server,
            ServerPlayer player,
            ResourceLocation targetDimensionId,
            Vec3 targetPos,
            boolean spectatorMode
    ) {
        ServerLevel targetLevel = server.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_,
                targetDimensionId
        ));
        if (targetLevel == null) {
            BattleRoyaleExpress.LOGGER.warn(
                    "BR direct-teleport target dimension unavailable player={} dim={}",
                    player.m_6302_(),
                    targetDimensionId
            );
            return;
        }
        BlockPos targetBlockPos = BlockPos.m_274446_(targetPos);
        targetLevel.m_6325_(targetBlockPos.m_123341_() >> 4, targetBlockPos.m_123343_() >> 4);

        if (spectatorMode) {
            player.m_143403_(GameType.SPECTATOR);
        } else {
            player.m_143403_(GameType.SURVIVAL);
        }
        // As a static helper it reaches the bypass counter through forServer. The try/finally
        // lowers the count even if the move throws.
        MatchRuntimeService runtimeService = MatchRuntimeService.forServer(server);
        runtimeService.beginInternalTeleportBypass(player.m_20148_());
        try {
            player.m_8999_(
                    targetLevel,
                    targetPos.f_82479_,
                    targetPos.f_82480_,
                    targetPos.f_82481_,
                    player.m_146908_(),
                    player.m_146909_()
            );
            player.f_19789_ = 0.0f;
            player.m_20256_(Vec3.f_82478_);
        } finally {
            runtimeService.endInternalTeleportBypass(player.m_20148_());
        }
    }

    /**
     * Sends each online member of every HUMAN team to a spawn on the battle level. Teams are
     * sorted by id, and team i takes spawn i modulo the spawn count, so with 3 spawns and 5 teams
     * the 4th and 5th teams reuse spawns 0 and 1. Members are sorted by UUID and spread around
     * their team's spawn.
     */
    private static void teleportHumansToSpawns(MinecraftServer server, ActiveMatch match, ServerLevel level) {
        List<TeamRuntime> humanTeams = match.teamById.values().stream()
                .filter(team -> team.teamKind == TeamKind.HUMAN)
                .sorted(Comparator.comparing(team -> team.teamId))
                .toList();
        if (humanTeams.isEmpty()) {
            return;
        }

        for (int teamIndex = 0; teamIndex < humanTeams.size(); teamIndex++) {
            TeamRuntime team = humanTeams.get(teamIndex);
            BlockPos spawnMarker = match.playerSpawnMarkers.get(teamIndex % match.playerSpawnMarkers.size());
            List<UUID> members = team.members.stream().sorted().toList();
            int teamSize = members.size();
            for (int memberIndex = 0; memberIndex < members.size(); memberIndex++) {
                UUID memberId = members.get(memberIndex);
                ServerPlayer player = server.m_6846_().m_11259_(memberId);
                if (player == null) {
                    continue;
                }
                Vec3 spawnPos = computeDispersedSpawn(level, spawnMarker, memberIndex, teamSize);
                player.m_143403_(GameType.SURVIVAL);
                teleportPlayerCommandAware(
                        server,
                        player,
                        level,
                        level.m_46472_().m_135782_(),
                        spawnPos,
                        player.m_146908_(),
                        player.m_146909_()
                );
            }
        }
    }

    /**
     * For each bot that is a Mob with m_6084_() true, this calls m_20095_ and zeroes f_19789_ and
     * motion. A bot whose position fails isBotCombatReadyPosition is moved only vertically, to a Y
     * from adjustSpawnToSafeFeet at the same column, and then gets m_26573_ on m_21573_().
     */
    private static void stabilizeBotsForCombatStart(ServerLevel level, ActiveMatch match) {
        for (UUID botId : match.botParticipants) {
            Entity entity = level.m_8791_(botId);
            if (!(entity instanceof Mob bot) || !bot.m_6084_()) {
                continue;
            }
            bot.m_20095_();
            bot.f_19789_ = 0.0f;
            bot.m_20256_(Vec3.f_82478_);
            if (isBotCombatReadyPosition(level, bot.m_20183_())) {
                continue;
            }

            // Keep bots in their current team zone: only adjust this bot's own safe Y near its existing position.
            BlockPos safeFeet = adjustSpawnToSafeFeet(level, bot.m_20183_());
            bot.m_6021_(safeFeet.m_123341_() + 0.5D, safeFeet.m_123342_(), safeFeet.m_123343_() + 0.5D);
            bot.m_21573_().m_26573_();
        }
    }

    /**
     * Same test as isSafeExitFeetPosition, applied to a bot's block position.
     */
    private static boolean isBotCombatReadyPosition(ServerLevel level, BlockPos feet) {
        if (!isSafeFeetPosition(level, feet)) {
            return false;
        }
        return level.m_6425_(feet).m_76178_() && level.m_6425_(feet.m_7494_()).m_76178_();
    }

    /**
     * Moves a player under the bypass, trying the tp command first and falling back to the direct
     * m_8999_ call when the command fails. The finally block lowers the bypass count on both paths
     * and on exceptions.
     */
    private static void teleportPlayerCommandAware(
            MinecraftServer server,
            ServerPlayer player,
            ServerLevel targetLevel,
            ResourceLocation targetDimensionId,
            Vec3 targetPos,
            float yRot,
            float xRot
    ) {
        MatchRuntimeService runtimeService = MatchRuntimeService.forServer(server);
        runtimeService.beginInternalTeleportBypass(player.m_20148_());
        try {
            if (USE_COMMAND_TELEPORT_PIPELINE && runTeleportCommand(server, player, targetDimensionId, targetPos, yRot, xRot)) {
                return;
            }
            player.m_8999_(
                    targetLevel,
                    targetPos.f_82479_,
                    targetPos.f_82480_,
                    targetPos.f_82481_,
                    yRot,
                    xRot
            );
        } finally {
            runtimeService.endInternalTeleportBypass(player.m_20148_());
        }
    }

    /**
     * Runs an execute-in-dimension tp command from a source built from the server's own command
     * source. Formatting with Locale.ROOT keeps a dot as the decimal mark, for example 10.500
     * 65.000 -3.500 with rotations 90.00 0.00. A result of zero or less counts as failure and is
     * logged with the full command.
     */
    private static boolean runTeleportCommand(
            MinecraftServer server,
            ServerPlayer player,
            ResourceLocation targetDimensionId,
            Vec3 targetPos,
            float yRot,
            float xRot
    ) {
        String command = String.format(
                Locale.ROOT,
                "execute in %s run tp %s %.3f %.3f %.3f %.2f %.2f",
                targetDimensionId,
                player.m_6302_(),
                targetPos.f_82479_,
                targetPos.f_82480_,
                targetPos.f_82481_,
                yRot,
                xRot
        );
        CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
        int result = server.m_129892_().m_230957_(source, command);
        if (result <= 0) {
            BattleRoyaleExpress.LOGGER.warn("BR command-tp failed player={} dim={} cmd={}", player.m_6302_(), targetDimensionId, command);
            return false;
        }
        return true;
    }

    /**
     * Spreads team members around the team's spawn. A solo player stands on the spawn itself.
     * Otherwise member i sits at angle 2πi/teamSize on a circle whose radius is 1 + 0.2 ×
     * teamSize, capped at 2.5.
     */
    private static Vec3 computeDispersedSpawn(ServerLevel level, BlockPos marker, int memberIndex, int teamSize) {
        BlockPos baseFeet = adjustSpawnToSafeFeet(level, marker);
        double baseX = baseFeet.m_123341_() + 0.5D;
        double baseY = baseFeet.m_123342_();
        double baseZ = baseFeet.m_123343_() + 0.5D;

        if (teamSize <= 1) {
            return new Vec3(baseX, baseY, baseZ);
        }

        double angle = (Math.PI * 2.0D * memberIndex) / teamSize;
        // Radius examples: 2 members give 1.4, 4 give 1.8, and 8 give 2.6, capped to 2.5. A team
        // of 4 thus stands 1.8 blocks out at 0, 90, 180 and 270 degrees.
        double radius = Math.min(2.5D, 1.0D + (0.2D * teamSize));
        double dispersedX = baseX + Math.cos(angle) * radius;
        double dispersedZ = baseZ + Math.sin(angle) * radius;

        BlockPos dispersedCandidate = new BlockPos(
                Mth.m_14107_(dispersedX),
                baseFeet.m_123342_(),
                Mth.m_14107_(dispersedZ)
        );
        // The spread point starts at the base feet Y and is searched again vertically, because
        // ground height can differ a few blocks away.
        BlockPos dispersedFeet = adjustSpawnToSafeFeet(level, dispersedCandidate);
        return new Vec3(
                dispersedFeet.m_123341_() + 0.5D,
                dispersedFeet.m_123342_(),
                dispersedFeet.m_123343_() + 0.5D
        );
    }

    /**
     * True when participantsInArenaCount finds at least one human inside.
     */
    private static boolean participantsStillInArena(ServerLevel level, ActiveMatch match) {
        return participantsInArenaCount(level, match) > 0;
    }

    /**
     * True when at least one winning-team member is inside; false for a draw.
     */
    private static boolean winnerStillInArena(ServerLevel level, ActiveMatch match) {
        return winnerMembersInArenaCount(level, match) > 0;
    }

    /**
     * Counts online humans, alive or eliminated, who stand on the battle level inside the arena
     * bounds. tickEnding uses this to decide whether RESTORING may start.
     */
    private static int participantsInArenaCount(ServerLevel level, ActiveMatch match) {
        int count = 0;
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            if (player.m_9236_() == level && match.bounds.contains(player.m_20182_())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same count, restricted to members of the winning team; zero when there is no winner.
     */
    private static int winnerMembersInArenaCount(ServerLevel level, ActiveMatch match) {
        if (match.winnerTeamId.isEmpty()) {
            return 0;
        }
        TeamRuntime winnerTeam = match.teamById.get(match.winnerTeamId.get());
        if (winnerTeam == null) {
            return 0;
        }

        int count = 0;
        for (UUID playerId : winnerTeam.members) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            if (player.m_9236_() == level && match.bounds.contains(player.m_20182_())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes the entities in the cleanup box that isRuntimePurgeTarget selects, calling
     * m_146870_() on each one whose m_6084_() is still true. Only those removals are counted.
     */
    private static int purgeRuntimeEntities(ServerLevel level, ActiveMatch match) {
        int removed = 0;
        AABB bounds = runtimeCleanupArea(level, match);
        Collection<Entity> entities = level.m_6249_(
                null,
                bounds,
                candidate -> {
                    boolean isPlayer = candidate instanceof ServerPlayer;
                    boolean isDropOrProjectile = candidate instanceof ItemEntity
                            || candidate instanceof ExperienceOrb
                            || candidate instanceof Projectile;
                    // The match id is read only when the key is present, so untagged entities are
                    // never compared.
                    boolean sameMatchTag = candidate.getPersistentData().m_128403_(TAG_MATCH_ID)
                            && candidate.getPersistentData().m_128342_(TAG_MATCH_ID).equals(match.matchId);
                    boolean managedTag = candidate.getPersistentData().m_128471_(TAG_MANAGED);
                    return isRuntimePurgeTarget(isPlayer, isDropOrProjectile, sameMatchTag, managedTag);
                }
        );
        for (Entity entity : entities) {
            if (!entity.m_6084_()) {
                continue;
            }
            entity.m_146870_();
            removed++;
        }
        return removed;
    }

    /**
     * Removes dropped items whose stack is marked as loot-container output of this match. Other
     * drops, including items from earlier matches, stay.
     */
    private static int purgeLootContainerDrops(ServerLevel level, ActiveMatch match) {
        int removed = 0;
        AABB bounds = runtimeCleanupArea(level, match);
        Collection<ItemEntity> drops = level.m_6443_(
                ItemEntity.class,
                bounds,
                drop -> drop.m_6084_() && isLootContainerDropForMatch(drop.m_32055_(), match.matchId)
        );
        for (ItemEntity drop : drops) {
            drop.m_146870_();
            removed++;
        }
        return removed;
    }

    /**
     * Builds a box spanning the full level height, centered on the zone, reaching 8 blocks beyond
     * the larger of the initial zone radius and half the wider bounds span. With initial radius
     * 500 and bounds of 1,200 by 800, the half-width is max(508, 608) = 608.
     */
    private static AABB runtimeCleanupArea(ServerLevel level, ActiveMatch match) {
        double boundsRadius = Math.max(
                match.bounds.max().m_123341_() - match.bounds.min().m_123341_(),
                match.bounds.max().m_123343_() - match.bounds.min().m_123343_()
        ) / 2.0D;
        double cleanupRadius = Math.max(match.zone.initialRadius + 8.0D, boundsRadius + 8.0D);
        Vec3 center = match.zone.center;
        return new AABB(
                center.f_82479_ - cleanupRadius,
                level.m_141937_(),
                center.f_82481_ - cleanupRadius,
                center.f_82479_ + cleanupRadius,
                level.m_151558_(),
                center.f_82481_ + cleanupRadius
        );
    }

    /**
     * A stack qualifies only if ExportabilityService marks it exportable, its match id equals this
     * match, and its tag has bre_origin set to loot_container. A stack without a tag fails the
     * last test.
     */
    private static boolean isLootContainerDropForMatch(ItemStack stack, UUID matchId) {
        if (!ExportabilityService.isExportable(stack)) {
            return false;
        }
        Optional<UUID> dropMatchId = ExportabilityService.matchId(stack);
        if (dropMatchId.isEmpty() || !dropMatchId.get().equals(matchId)) {
            return false;
        }
        return stack.m_41783_() != null && "loot_container".equals(stack.m_41783_().m_128461_("bre_origin"));
    }

    /**
     * Delays only while participants remain and the timeout is not yet reached. A phaseTicks value
     * equal to the timeout ends the delay.
     */
    public static boolean shouldDelayRestoreForHolding(
            boolean participantsStillInArena,
            long phaseTicks,
            int stabilizationTimeoutTicks
    ) {
        return participantsStillInArena && phaseTicks < stabilizationTimeoutTicks;
    }

    /**
     * Decision table for cleanup: server players are never removed, and items, experience orbs and
     * projectiles always are. Anything else is removed only with the current match tag or a true
     * managed flag.
     */
    public static boolean isRuntimePurgeTarget(
            boolean isServerPlayer,
            boolean isDropXpOrProjectile,
            boolean hasCurrentMatchTag,
            boolean isManagedTag
    ) {
        if (isServerPlayer) {
            return false;
        }
        if (isDropXpOrProjectile) {
            return true;
        }
        return hasCurrentMatchTag || isManagedTag;
    }

    /**
     * Stores the radius for the current activeTicks. tickActive calls it before the border update
     * and before damage, so both use the same value.
     */
    private static void updateZone(ActiveMatch match) {
        match.zone.currentRadius = computeZoneRadius(
                match.zone.initialRadius,
                match.zone.finalRadius,
                match.zone.shrinkDurationTicks,
                match.activeTicks,
                match.zone.shrinkPhaseCount
        );
    }

    /**
     * Announces each shrink phase once. lastAnnouncedZonePhase starts at 0, so phase 1 is
     * announced on the first ACTIVE tick. Later phases are announced when activeTicks crosses each
     * 2,400-tick boundary.
     */
    private static void announceZonePhaseIfNeeded(MinecraftServer server, ActiveMatch match) {
        int phaseIndex = computeZonePhaseIndex(
                match.zone.shrinkDurationTicks,
                match.activeTicks,
                match.zone.shrinkPhaseCount
        );
        if (phaseIndex <= 0 || phaseIndex == match.lastAnnouncedZonePhase) {
            return;
        }
        match.lastAnnouncedZonePhase = phaseIndex;
        String phaseText = "zone_phase=" + phaseIndex + "/" + match.zone.shrinkPhaseCount +
                " phase_seconds=" + DEFAULT_ZONE_SHRINK_PHASE_SECONDS;
        BattleRoyaleExpress.LOGGER.info(
                "BR {} arena={} match={} radius={}",
                phaseText,
                match.arenaId,
                match.matchId,
                String.format(Locale.ROOT, "%.2f", match.zone.currentRadius)
        );
        broadcastToHumans(server, match, phaseText + " radius=" + String.format(Locale.ROOT, "%.1f", match.zone.currentRadius));
    }

    /**
     * Damages alive participants on the battle level who stand outside the square zone. Humans are
     * skipped when offline, when m_5833_() is true or when on another level. Bots must be loaded
     * living entities with m_6084_() true. A damage value of zero or less turns zone damage off.
     */
    private static void applyZoneDamage(MinecraftServer server, ServerLevel level, ActiveMatch match) {
        float damage = match.zone.damagePerSecond;
        if (damage <= 0.0f) {
            return;
        }

        for (UUID playerId : match.humanParticipants) {
            if (!isAliveMember(match, playerId)) {
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null || player.m_5833_() || player.m_9236_() != level) {
                continue;
            }
            if (isOutsideZone(match.zone.center, match.zone.currentRadius, player.m_20182_())) {
                player.m_6469_(level.m_269111_().m_287287_(), damage);
            }
        }

        for (UUID botId : match.botParticipants) {
            if (!isAliveMember(match, botId)) {
                continue;
            }
            Entity entity = level.m_8791_(botId);
            if (entity instanceof LivingEntity livingEntity
                    && livingEntity.m_6084_()
                    && isOutsideZone(match.zone.center, match.zone.currentRadius, livingEntity.m_20182_())) {
                livingEntity.m_6469_(level.m_269111_().m_287287_(), damage);
            }
        }
    }

    /**
     * Single-phase shrink: progress is activeTicks over the duration, clamped to 0..1, and is
     * passed to m_14139_ with the two radii. A duration of zero or less returns the final radius
     * at once.
     */
    public static double computeZoneRadius(double initialRadius, double finalRadius, long shrinkDurationTicks, long activeTicks) {
        if (shrinkDurationTicks <= 0L) {
            return finalRadius;
        }
        double progress = Mth.m_14008_((double) activeTicks / (double) shrinkDurationTicks, 0.0D, 1.0D);
        return Mth.m_14139_(progress, initialRadius, finalRadius);
    }

    /**
     * Stepped shrink: the duration is split into phaseCount equal phases, and within a phase the
     * radius moves from the value at the phase's start fraction toward the value at its end
     * fraction. For 500 to 8 over 24,000 ticks in 10 phases, activeTicks 3,600 gives phaseProgress
     * 1.5, which means phase 1 at local progress 0.5, between the fractions 0.1 and 0.2.
     */
    public static double computeZoneRadius(
            double initialRadius,
            double finalRadius,
            long shrinkDurationTicks,
            long activeTicks,
            int phaseCount
    ) {
        if (phaseCount <= 1) {
            return computeZoneRadius(initialRadius, finalRadius, shrinkDurationTicks, activeTicks);
        }
        if (shrinkDurationTicks <= 0L) {
            return finalRadius;
        }

        // Negative ticks are treated as 0. Ticks at or past the duration return the final radius.
        long clampedTicks = Math.max(0L, Math.min(activeTicks, shrinkDurationTicks));
        if (clampedTicks >= shrinkDurationTicks) {
            return finalRadius;
        }

        double phaseDuration = (double) shrinkDurationTicks / (double) phaseCount;
        double phaseProgress = clampedTicks / phaseDuration;
        int phaseIndex = Math.min(phaseCount - 1, (int) Math.floor(phaseProgress));
        double localProgress = phaseProgress - phaseIndex;

        double startProgress = (double) phaseIndex / (double) phaseCount;
        double endProgress = (double) (phaseIndex + 1) / (double) phaseCount;
        double startRadius = Mth.m_14139_(startProgress, initialRadius, finalRadius);
        double endRadius = Mth.m_14139_(endProgress, initialRadius, finalRadius);
        return Mth.m_14139_(localProgress, startRadius, endRadius);
    }

    /**
     * Returns a one-based phase number for announcements. Ticks at or below 0 give 1, and ticks at
     * or past the duration give phaseCount. With 24,000 ticks and 10 phases, 2,399 gives 1, 2,400
     * gives 2 and 23,999 gives 10. Zero phases give 0, and a non-positive duration gives
     * phaseCount.
     */
    public static int computeZonePhaseIndex(long shrinkDurationTicks, long activeTicks, int phaseCount) {
        if (phaseCount <= 0) {
            return 0;
        }
        if (shrinkDurationTicks <= 0L) {
            return phaseCount;
        }
        long clampedTicks = Math.max(0L, Math.min(activeTicks, shrinkDurationTicks));
        if (clampedTicks <= 0L) {
            return 1;
        }
        if (clampedTicks >= shrinkDurationTicks) {
            return phaseCount;
        }
        double phaseDuration = (double) shrinkDurationTicks / (double) phaseCount;
        int phaseIndex = (int) Math.floor(clampedTicks / phaseDuration) + 1;
        return Mth.m_14045_(phaseIndex, 1, phaseCount);
    }

    /**
     * The zone is a square on X and Z: a position is outside when either axis distance exceeds the
     * radius, and height is ignored. With center 0,0 and radius 100, X 80 and Z 120 is outside.
     */
    public static boolean isOutsideZone(Vec3 center, double radius, Vec3 position) {
        double dx = Math.abs(position.f_82479_ - center.f_82479_);
        double dz = Math.abs(position.f_82481_ - center.f_82481_);
        return dx > radius || dz > radius;
    }

    /**
     * Only a human winning team gets the title, sound and particles, and only at POST_RESET tick
     * 2, after players were returned. A bot winner or a draw produces nothing here.
     */
    private static void triggerWinnerCelebrationAfterExit(MinecraftServer server, ActiveMatch match) {
        if (match.winnerTeamId.isEmpty()) {
            return;
        }

        TeamRuntime winnerTeam = match.teamById.get(match.winnerTeamId.get());
        if (winnerTeam == null) {
            return;
        }
        if (winnerTeam.teamKind != TeamKind.HUMAN) {
            return;
        }

        // The subtitle uses the first eight hex digits of the team id and the survivor count from
        // the moment the match ended.
        String subtitle = "Team " + shortUuid(winnerTeam.teamId) + " survivors=" + winnerTeam.aliveMembers.size();
        sendTitleToHumans(server, match, "VICTORY", subtitle, 10, 70, 20);
        playAlertSoundToHumans(server, match, SoundEvents.f_12496_, 1.0f, 1.0f);
        triggerWinnerCelebration(server, match, winnerTeam);
    }

    /**
     * Plays effects at each online winning-team member's current position and level, including
     * teammates eliminated earlier.
     */
    private static void triggerWinnerCelebration(MinecraftServer server, ActiveMatch match, TeamRuntime winnerTeam) {
        if (winnerTeam.teamKind != TeamKind.HUMAN) {
            return;
        }

        for (UUID winnerId : winnerTeam.members) {
            ServerPlayer winner = server.m_6846_().m_11259_(winnerId);
            if (winner == null) {
                continue;
            }
            ServerLevel level = winner.m_284548_();
            Vec3 pos = winner.m_20182_();
            level.m_8767_(ParticleTypes.f_123815_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 60, 1.2D, 0.8D, 1.2D, 0.02D);
            level.m_8767_(ParticleTypes.f_123767_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 20, 0.4D, 0.5D, 0.4D, 0.01D);
            level.m_6263_(
                    null,
                    pos.f_82479_,
                    pos.f_82480_,
                    pos.f_82481_,
                    SoundEvents.f_11928_,
                    SoundSource.PLAYERS,
                    1.0f,
                    1.0f
            );
        }
    }

    /**
     * Plays the sound through each online participant's own player object rather than at a world
     * position.
     */
    private static void playAlertSoundToHumans(MinecraftServer server, ActiveMatch match, SoundEvent soundEvent, float volume, float pitch) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            player.m_6330_(soundEvent, SoundSource.PLAYERS, volume, pitch);
        }
    }

    /**
     * Sends a title and subtitle with the given fade timings to every online human participant.
     */
    private static void sendTitleToHumans(
            MinecraftServer server,
            ActiveMatch match,
            String title,
            String subtitle,
            int fadeInTicks,
            int stayTicks,
            int fadeOutTicks
    ) {
        for (UUID playerId : match.humanParticipants) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            sendTitle(player, title, subtitle, fadeInTicks, stayTicks, fadeOutTicks);
        }
    }

    /**
     * Sends the timing packet first, then the title and subtitle packets, each through f_8906_.
     */
    private static void sendTitle(ServerPlayer player, String title, String subtitle, int fadeInTicks, int stayTicks, int fadeOutTicks) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeInTicks, stayTicks, fadeOutTicks));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(title)));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(subtitle)));
    }

    /**
     * Bot eliminations and human eliminations use different particle pairs and sounds, both placed
     * at the member's last known position.
     */
    private static void spawnEliminationFx(ServerLevel level, Vec3 position, boolean botElimination) {
        if (botElimination) {
            level.m_8767_(ParticleTypes.f_123762_, position.f_82479_, position.f_82480_ + 0.9D, position.f_82481_, 30, 0.35D, 0.6D, 0.35D, 0.02D);
            level.m_8767_(ParticleTypes.f_123755_, position.f_82479_, position.f_82480_ + 0.9D, position.f_82481_, 12, 0.25D, 0.35D, 0.25D, 0.01D);
            level.m_6263_(
                    null,
                    position.f_82479_,
                    position.f_82480_,
                    position.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    0.55f,
                    1.4f
            );
            return;
        }

        level.m_8767_(ParticleTypes.f_123767_, position.f_82479_, position.f_82480_ + 1.0D, position.f_82481_, 25, 0.5D, 0.7D, 0.5D, 0.01D);
        level.m_8767_(ParticleTypes.f_123797_, position.f_82479_, position.f_82480_ + 1.0D, position.f_82481_, 20, 0.45D, 0.45D, 0.45D, 0.02D);
        level.m_6263_(
                null,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                SoundEvents.f_12323_,
                SoundSource.PLAYERS,
                0.9f,
                0.85f
        );
    }

    /**
     * Online humans are named by their profile name. Offline humans and all bots get a prefix plus
     * the first eight hex digits of their id.
     */
    private static String resolveMemberLabel(MinecraftServer server, TeamKind teamKind, UUID memberId) {
        if (teamKind == TeamKind.HUMAN) {
            ServerPlayer player = server.m_6846_().m_11259_(memberId);
            if (player != null) {
                return player.m_36316_().getName();
            }
            return "player_" + shortUuid(memberId);
        }
        return "bot_" + shortUuid(memberId);
    }

    /**
     * Removes the dashes and keeps the first 8 characters, so 123e4567-e89b-... becomes 123e4567.
     */
    private static String shortUuid(UUID id) {
        String value = id.toString().replace("-", "");
        return value.substring(0, Math.min(8, value.length()));
    }

    /**
     * Catches humans who left or died without an event. Offline players are eliminated with reason
     * offline. Players with m_5833_() true or m_6084_() false are eliminated with reason
     * dead_or_spectator. This also runs during COUNTDOWN, so leaving before combat eliminates the
     * player.
     */
    private static void updateHumanEliminationsFromState(MinecraftServer server, ActiveMatch match) {
        if (!isEliminationPhase(match.phase)) {
            return;
        }
        for (UUID playerId : match.humanParticipants) {
            if (!isAliveMember(match, playerId)) {
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                eliminateMember(server, match, playerId, "offline");
                continue;
            }
            if (player.m_5833_() || !player.m_6084_()) {
                eliminateMember(server, match, playerId, "dead_or_spectator");
            }
        }
    }

    /**
     * Scans bot state with no phase check. A bot that is not loaded is eliminated only once
     * BotRuntimeService stops tracking it, so an unloaded but tracked bot stays alive. A loaded
     * bot that is not a living entity with m_6084_() true is eliminated as bot_dead.
     */
    private static void updateBotEliminationsFromState(ServerLevel level, ActiveMatch match) {
        BotRuntimeService botRuntimeService = BotRuntimeService.forServer(level.m_7654_());
        for (UUID botId : match.botParticipants) {
            if (!isAliveMember(match, botId)) {
                continue;
            }
            Entity entity = level.m_8791_(botId);
            if (entity == null) {
                if (!botRuntimeService.isTrackedBot(match.arenaId, botId)) {
                    eliminateMember(level.m_7654_(), match, botId, "bot_untracked");
                }
                continue;
            }
            if (entity instanceof LivingEntity livingEntity && livingEntity.m_6084_()) {
                continue;
            }
            eliminateMember(level.m_7654_(), match, botId, "bot_dead");
        }
    }

    /**
     * Central elimination path. Removing the member from aliveMembers returns false for unknown or
     * already-eliminated members, which makes repeated calls do nothing. The effects position is
     * read before any teleport, so particles appear where the member fell.
     */
    private static void eliminateMember(MinecraftServer server, ActiveMatch match, UUID memberId, String reason) {
        UUID teamId = match.participantTeamByMember.get(memberId);
        if (teamId == null) {
            return;
        }

        TeamRuntime team = match.teamById.get(teamId);
        if (team == null) {
            return;
        }
        if (!team.aliveMembers.remove(memberId)) {
            return;
        }

        String memberLabel = resolveMemberLabel(server, team.teamKind, memberId);
        ServerLevel fxLevel = null;
        Vec3 fxPos = null;
        if (team.teamKind == TeamKind.HUMAN) {
            ServerPlayer player = server.m_6846_().m_11259_(memberId);
            if (player != null) {
                fxLevel = player.m_284548_();
                fxPos = player.m_20182_();
            }
        } else {
            ServerLevel battleLevel = server.m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_,
                    match.battleDimensionId
            ));
            if (battleLevel != null) {
                Entity botEntity = battleLevel.m_8791_(memberId);
                if (botEntity != null) {
                    fxLevel = battleLevel;
                    fxPos = botEntity.m_20182_();
                }
            }
        }

        // The eliminated flag is set when the last alive member is removed. aliveTeamCount reads
        // aliveMembers, not this flag.
        if (team.aliveMembers.isEmpty()) {
            team.eliminated = true;
        }

        if (team.teamKind == TeamKind.HUMAN) {
            ServerPlayer player = server.m_6846_().m_11259_(memberId);
            if (player != null) {
                // A human with m_6084_() true is extracted to the exit as a spectator. If that
                // fails, they are set to spectator in place and reset; a human who fails the check
                // is only switched to spectator.
                if (player.m_6084_()) {
                    boolean extracted = extractHumanParticipantToExit(server, match, player, true, reason);
                    if (!extracted) {
                        player.m_143403_(GameType.SPECTATOR);
                        stabilizeHumanAfterExitTeleport(player);
                    }
                } else {
                    player.m_143403_(GameType.SPECTATOR);
                }
                player.m_5661_(Component.m_237113_("eliminated_reason=" + reason), true);
            }
        }

        if (fxLevel != null && fxPos != null) {
            spawnEliminationFx(fxLevel, fxPos, team.teamKind == TeamKind.BOT);
        }

        // The chat line reports counts after this removal, so removing a team's last member lowers
        // teams_left by one.
        sendChatToHumans(
                server,
                match,
                "ELIMINATION: " + memberLabel
                        + " reason=" + reason
                        + " humans_left=" + countAliveHumanMembers(match)
                        + " teams_left=" + match.aliveTeamCount()
        );
    }

    /**
     * A member counts as alive only while mapped to a team that still lists them in aliveMembers.
     * Unknown ids are never alive.
     */
    private static boolean isAliveMember(ActiveMatch match, UUID memberId) {
        UUID teamId = match.participantTeamByMember.get(memberId);
        if (teamId == null) {
            return false;
        }
        TeamRuntime team = match.teamById.get(teamId);
        return team != null && team.aliveMembers.contains(memberId);
    }

    /**
     * Phases in which deaths and departures eliminate participants: COUNTDOWN through ENDING. The
     * death handlers and the human scan ignore them in RESTORING, POST_RESET and ERROR.
     */
    private static boolean isEliminationPhase(MatchPhase phase) {
        return phase == MatchPhase.COUNTDOWN
                || phase == MatchPhase.GRACE_PERIOD
                || phase == MatchPhase.ACTIVE
                || phase == MatchPhase.ENDING;
    }

    /**
     * Every phase change goes through here. It resets phaseTicks to 0, so the next tick runs the
     * new phase's handler with phaseTicks 1, and it logs the reason.
     */
    private static void transitionTo(ActiveMatch match, MatchPhase nextPhase, String reason) {
        MatchPhase previous = match.phase;
        match.phase = nextPhase;
        match.phaseTicks = 0L;
        BattleRoyaleExpress.LOGGER.info(
                "BR match transition arena={} match={} {} -> {} reason={}",
                match.arenaId,
                match.matchId,
                previous,
                nextPhase,
                reason
        );
    }

    /**
     * Result of startMatch. matchId and arenaId are set only on success; otherwise message carries
     * the failure code.
     */
    public record StartOutcome(boolean success, String message, @Nullable UUID matchId, @Nullable UUID arenaId) {
        public static StartOutcome success(UUID matchId, UUID arenaId) {
            return new StartOutcome(true, "match_start_ok", matchId, arenaId);
        }

        public static StartOutcome failure(String message) {
            return new StartOutcome(false, message, null, null);
        }

        @Nullable
        public UUID matchId() {
            return matchId;
        }

        @Nullable
        public UUID arenaId() {
            return arenaId;
        }
    }

    /**
     * Result of forceCompleteActiveMatch; message holds either the accept code or the reason for
     * refusal.
     */
    public record ForceStopOutcome(boolean success, String message) {
        public static ForceStopOutcome success(String message) {
            return new ForceStopOutcome(true, message);
        }

        public static ForceStopOutcome failure(String message) {
            return new ForceStopOutcome(false, message);
        }
    }

    /**
     * Result of debugEliminateAllExcept. On failure survivorName is null and both counts are 0.
     */
    public record DebugKillOutcome(
            boolean success,
            String message,
            @Nullable String survivorName,
            int eliminatedHumans,
            int eliminatedBots
    ) {
        public static DebugKillOutcome success(String survivorName, int eliminatedHumans, int eliminatedBots) {
            return new DebugKillOutcome(true, "debug_killallbut_ok", survivorName, eliminatedHumans, eliminatedBots);
        }

        public static DebugKillOutcome failure(String message) {
            return new DebugKillOutcome(false, message, null, 0, 0);
        }

        @Nullable
        public String survivorName() {
            return survivorName;
        }
    }

    /**
     * Read-only view built by activeMatch(). The counts and the radius are copied at call time.
     */
    public record MatchStatusSnapshot(
            UUID matchId,
            UUID arenaId,
            MatchPhase phase,
            long phaseTicks,
            long activeTicks,
            int totalTeamCount,
            int aliveTeamCount,
            double currentZoneRadius
    ) {
    }

    /**
     * Inclusive form of isOutsideZone: a point exactly on the edge is inside here and not outside
     * there.
     */
    public record ZoneSnapshot(Vec3 center, double radius) {
        public boolean contains(Vec3 position) {
            double dx = Math.abs(position.f_82479_ - center.f_82479_);
            double dz = Math.abs(position.f_82481_ - center.f_82481_);
            return dx <= radius && dz <= radius;
        }
    }

    /**
     * Border values captured at start and written back by restoreWorldBorderSnapshot.
     */
    private record WorldBorderSnapshot(
            double centerX,
            double centerZ,
            double size,
            double damagePerBlock,
            double damageSafeZone,
            int warningBlocks,
            int warningTime
    ) {
    }

    /**
     * Mutable state of one running match. It is read and changed only from the service's
     * synchronized methods and the static helpers they call. Collections passed in are copied, so
     * later changes to the caller's maps do not reach the match.
     */
    private static final class ActiveMatch {
        private final UUID matchId;
        private final UUID arenaId;
        private final String arenaName;
        private final ResourceLocation battleDimensionId;
        private final ResourceLocation stagingDimensionId;
        private final ArenaBounds bounds;
        private final RestoreBackend restoreBackend;
        private final ArenaSnapshotService.ArenaSnapshot snapshot;
        private final BlockPos lobbyPos;
        private final BlockPos holdingPos;
        /**
         * Exit marker chosen at start. Each extraction searches around it again, once per player.
         */
        private final BlockPos exitMarkerPos;
        /**
         * Spawn positions already adjusted at start. teleportHumansToSpawns indexes this list
         * modulo its size, and startMatch refuses an empty list.
         */
        private final List<BlockPos> playerSpawnMarkers;
        private final Map<UUID, TeamRuntime> teamById;
        /**
         * Maps every participant, human or bot, to a team id. Damage and death checks test
         * membership against its keys.
         */
        private final Map<UUID, UUID> participantTeamByMember;
        /**
         * Holds every human who was in the match, alive or eliminated. Nothing removes ids, so
         * broadcasts, tag clearing and post-match resets reach eliminated players too.
         */
        private final Set<UUID> humanParticipants;
        private final Set<UUID> botParticipants;
        private final ZoneRuntime zone;
        private final WorldBorderSnapshot worldBorderSnapshot;
        /**
         * Cap on humans plus bots that tryJoinOpenCountdown enforces.
         */
        private final int maxParticipants;
        private final int countdownTicks;
        private final int graceTicks;

        /**
         * Starts at COUNTDOWN and changes only through transitionTo.
         */
        private MatchPhase phase;
        /**
         * Ticks since the last transition, starting at 1 on the first tick of each phase.
         */
        private long phaseTicks;
        /**
         * Counts only ACTIVE ticks and drives the zone radius, zone phase and the once-per-second
         * work there.
         */
        private long activeTicks;
        /**
         * Set once, by tickActive, when the match ends. Empty means a draw or no result yet.
         */
        private Optional<UUID> winnerTeamId;
        /**
         * Last zone phase announced. Starting at 0 lets phase 1 be announced on the first ACTIVE
         * tick.
         */
        private int lastAnnouncedZonePhase;
        /**
         * Milestones already announced, so each fires once per match.
         */
        private final Set<Integer> announcedAliveMilestones;
        private boolean finalDuelAnnounced;

        private ActiveMatch(
                UUID matchId,
                UUID arenaId,
                String arenaName,
                ResourceLocation battleDimensionId,
                ResourceLocation stagingDimensionId,
                ArenaBounds bounds,
                RestoreBackend restoreBackend,
                ArenaSnapshotService.ArenaSnapshot snapshot,
                BlockPos lobbyPos,
                BlockPos holdingPos,
                BlockPos exitMarkerPos,
                List<BlockPos> playerSpawnMarkers,
                Map<UUID, TeamRuntime> teamById,
                Map<UUID, UUID> participantTeamByMember,
                Set<UUID> humanParticipants,
                Set<UUID> botParticipants,
                ZoneRuntime zone,
                WorldBorderSnapshot worldBorderSnapshot,
                int maxParticipants,
                int countdownTicks,
                int graceTicks
        ) {
            this.matchId = matchId;
            this.arenaId = arenaId;
            this.arenaName = arenaName;
            this.battleDimensionId = battleDimensionId;
            this.stagingDimensionId = stagingDimensionId;
            this.bounds = bounds;
            this.restoreBackend = restoreBackend;
            this.snapshot = snapshot;
            this.lobbyPos = lobbyPos.m_7949_();
            this.holdingPos = holdingPos.m_7949_();
            this.exitMarkerPos = exitMarkerPos.m_7949_();
            this.playerSpawnMarkers = List.copyOf(playerSpawnMarkers);
            this.teamById = new LinkedHashMap<>(teamById);
            this.participantTeamByMember = new HashMap<>(participantTeamByMember);
            this.humanParticipants = new HashSet<>(humanParticipants);
            this.botParticipants = new HashSet<>(botParticipants);
            this.zone = zone;
            this.worldBorderSnapshot = worldBorderSnapshot;
            this.maxParticipants = maxParticipants;
            this.countdownTicks = countdownTicks;
            this.graceTicks = graceTicks;
            this.phase = MatchPhase.COUNTDOWN;
            this.phaseTicks = 0L;
            this.activeTicks = 0L;
            this.winnerTeamId = Optional.empty();
            this.lastAnnouncedZonePhase = 0;
            this.announcedAliveMilestones = new HashSet<>();
            this.finalDuelAnnounced = false;
        }

        /**
         * Counts teams that still have at least one alive member, whatever their eliminated flag
         * says.
         */
        private int aliveTeamCount() {
            int aliveTeams = 0;
            for (TeamRuntime team : teamById.values()) {
                if (!team.aliveMembers.isEmpty()) {
                    aliveTeams++;
                }
            }
            return aliveTeams;
        }
    }

    /**
     * One team in a match. members is a fixed copy of the starting roster, and aliveMembers
     * shrinks as eliminateMember removes ids. The eliminated flag is set when the last one goes.
     */
    private static final class TeamRuntime {
        private final UUID teamId;
        private final TeamKind teamKind;
        private final Set<UUID> members;
        private final Set<UUID> aliveMembers;
        private boolean eliminated;

        private TeamRuntime(UUID teamId, TeamKind teamKind, Collection<UUID> members) {
            this.teamId = teamId;
            this.teamKind = teamKind;
            this.members = Set.copyOf(members);
            this.aliveMembers = new HashSet<>(members);
            this.eliminated = false;
        }

        private static TeamRuntime human(UUID teamId, Collection<UUID> members) {
            return new TeamRuntime(teamId, TeamKind.HUMAN, members);
        }

        private static TeamRuntime bot(UUID teamId, Collection<UUID> members) {
            return new TeamRuntime(teamId, TeamKind.BOT, members);
        }
    }

    /**
     * Zone settings for one match. currentRadius is the only value that changes during play, and
     * updateZone rewrites it every ACTIVE tick.
     */
    private static final class ZoneRuntime {
        private final Vec3 center;
        private final double initialRadius;
        private final double finalRadius;
        private double currentRadius;
        private final long shrinkDurationTicks;
        private final int shrinkPhaseCount;
        private final float damagePerSecond;

        private ZoneRuntime(
                Vec3 center,
                double initialRadius,
                double finalRadius,
                double currentRadius,
                long shrinkDurationTicks,
                int shrinkPhaseCount,
                float damagePerSecond
        ) {
            this.center = center;
            this.initialRadius = initialRadius;
            this.finalRadius = finalRadius;
            this.currentRadius = currentRadius;
            this.shrinkDurationTicks = shrinkDurationTicks;
            // A phase count below 1 is stored as 1, which makes computeZoneRadius use the
            // single-phase form.
            this.shrinkPhaseCount = Math.max(1, shrinkPhaseCount);
            this.damagePerSecond = damagePerSecond;
        }
    }

    /**
     * Backend actually used by tickRestoring. NONE skips the block restore but still runs the
     * entity cleanup and the inventory restore.
     */
    private enum RestoreBackend {
        NONE,
        MEMORY_SNAPSHOT,
        DISK_SNAPSHOT
    }

    /**
     * Mode read from the arena definition. startMatch turns CHUNK_SNAPSHOT into DISK_SNAPSHOT only
     * when a saved disk snapshot exists.
     */
    private enum ConfiguredRestoreMode {
        DISABLED,
        MEMORY_SNAPSHOT,
        CHUNK_SNAPSHOT
    }

    /**
     * Exit target found for a marker: the marker, the feet block that passed the checks, and the
     * centered teleport point. Both block positions are passed through m_7949_ on construction.
     */
    private record ResolvedExitTeleport(
            BlockPos markerPos,
            BlockPos safeFeetPos,
            Vec3 teleportPos
    ) {
        private ResolvedExitTeleport {
            markerPos = markerPos.m_7949_();
            safeFeetPos = safeFeetPos.m_7949_();
        }
    }

    /**
     * Where staging happens: the dimension id and two positions, both passed through m_7949_ on
     * construction.
     */
    private record StagingRuntime(
            ResourceLocation dimensionId,
            BlockPos lobbyPos,
            BlockPos holdingPos
    ) {
        private StagingRuntime {
            lobbyPos = lobbyPos.m_7949_();
            holdingPos = holdingPos.m_7949_();
        }
    }
}
