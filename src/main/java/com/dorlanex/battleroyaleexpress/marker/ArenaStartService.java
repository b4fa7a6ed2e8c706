/*
 * Decides what a click on an arena's lobby does and, when a countdown begins, runs the match
 * startup sequence. handleStartOrQueue first turns away arenas that are not READY, then tries a
 * pregame join, then handles a locked arena or an operator countdown cancel, and otherwise routes
 * the click to EnrollmentQueue to join, leave or start. A COUNTDOWN_STARTED result triggers arena
 * refresh, bot spawning, participant isolation, loot arming and match start, in that order, and a
 * failure at any of these steps ends the active queue and reports COUNTDOWN_ABORTED. The
 * per-server services are fetched from the level's server on each call, so this class holds no
 * state of its own. The final message goes to the clicking player and is relayed to the other
 * queue participants.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidationState;
import com.dorlanex.battleroyaleexpress.bot.BotRuntimeService;
import com.dorlanex.battleroyaleexpress.config.BREConfig;
import com.dorlanex.battleroyaleexpress.inventory.InventoryIsolationService;
import com.dorlanex.battleroyaleexpress.loot.LootMarkerService;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.queue.AdmissionStatus;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentMode;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentQueue;
import com.dorlanex.battleroyaleexpress.queue.HumanGroupAdmissionResult;
import com.dorlanex.battleroyaleexpress.queue.QueueState;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

public final class ArenaStartService {
    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private ArenaStartService() {
    }

    /**
     * Every path returns InteractionResult.CONSUME, whatever the outcome. The player learns the
     * outcome only through chat text built from the raw result keys.
     */
    public static InteractionResult handleStartOrQueue(ServerLevel level, ServerPlayer player, ArenaDefinition definition) {
        if (definition.validationState() != ArenaValidationState.READY) {
            SetupGuideService.SetupProgress progress = SetupGuideService.fromArenaDefinition(definition);
            player.m_5661_(Component.m_237113_("arena_not_ready_for_start"), false);
            player.m_5661_(Component.m_237113_(progress.compactSummary()), false);
            // At most four next steps are shown: with 2 steps both are printed, and with 7 only
            // the first 4 are.
            for (int i = 0; i < Math.min(4, progress.nextSteps().size()); i++) {
                player.m_5661_(Component.m_237113_("- " + progress.nextSteps().get(i)), false);
            }
            return InteractionResult.CONSUME;
        }

        EnrollmentQueue queue = EnrollmentQueue.forServer(level.m_7654_());
        InventoryIsolationService isolationService = InventoryIsolationService.forServer(level.m_7654_());
        BotRuntimeService botRuntimeService = BotRuntimeService.forServer(level.m_7654_());
        MatchRuntimeService matchRuntimeService = MatchRuntimeService.forServer(level.m_7654_());

        // The pregame join is tried only when m_6144_() is false, so the m_6144_ click never joins
        // an open countdown and goes straight on to the lock and cancel checks. An empty Optional
        // lets the click continue into the queue logic below.
        if (!player.m_6144_()) {
            Optional<String> pregameJoinResult = matchRuntimeService.tryJoinOpenCountdown(level.m_7654_(), definition, player);
            if (pregameJoinResult.isPresent()) {
                player.m_5661_(Component.m_237113_("PREGAME: " + humanizePregameJoinResult(pregameJoinResult.get())), false);
                return InteractionResult.CONSUME;
            }
        }

        // A locked arena ends the click here. Only a player for whom both m_6144_() and
        // m_20310_(2) hold can force-complete the match; everyone else gets a refusal.
        boolean arenaLocked = matchRuntimeService.isArenaLocked(definition.arenaId());
        if (arenaLocked) {
            // Operators can sneak-click to force the running match to finish
            if (player.m_6144_() && player.m_20310_(2)) {
                MatchRuntimeService.ForceStopOutcome forceStopOutcome = matchRuntimeService.forceCompleteActiveMatch(
                    level.m_7654_(),
                    definition.arenaId(),
                    "operator_forced_finish"
                );
                player.m_5661_(Component.m_237113_(forceStopOutcome.message()), false);
                return InteractionResult.CONSUME;
            }

            player.m_5661_(Component.m_237113_("match_already_running_for_arena"), false);
            return InteractionResult.CONSUME;
        }

        // Operator sneak-click during this arena's countdown cancels it and rolls everything back
        if (player.m_6144_() && player.m_20310_(2)) {
            // The cancel applies only when the single active queue belongs to this arena and is in
            // COUNTDOWN mode. Otherwise the operator falls through to the queue handling below,
            // where the same click may start a countdown instead.
            Optional<QueueState> activeQueue = queue.activeQueue();
            if (activeQueue.isPresent()
                && activeQueue.get().arenaId().equals(definition.arenaId())
                && activeQueue.get().mode() == EnrollmentMode.COUNTDOWN) {
                // Restoring participants and despawning bots are both keyed by arena id, and their
                // returned counts are reported back to the operator.
                int restoredCount = isolationService.restoreParticipantsForArena(definition.arenaId(), level.m_7654_());
                int despawnedBotCount = botRuntimeService.despawnArenaBots(definition.arenaId(), level.m_7654_());
                queue.finishActiveQueueForArena(definition.arenaId());

                player.m_5661_(Component.m_237113_(
                    "COUNTDOWN_FINISHED: restored_participants=" + restoredCount
                        + " despawned_bots=" + despawnedBotCount
                ), false);
                return InteractionResult.CONSUME;
            }
        }

        // True only when the active queue is for this arena and contains the clicking player. A
        // queue on another arena, or no queue at all, yields false.
        boolean isQueued = queue.activeQueue()
            .filter(queueState -> queueState.arenaId().equals(definition.arenaId()))
            .map(queueState -> queueState.hasParticipant(player.m_20148_()))
            .orElse(false);

        HumanGroupAdmissionResult result;
        // The mob-fill flag is passed to every start attempt, so the queue may start with a single
        // human when the arena allows it and the config permits it.
        boolean allowSingleHumanWhenMobFill = definition.allowMobFill()
            && BREConfig.COMMON.allowSingleHumanStartWhenMobFill.get();
        boolean autoStartWhenReady = BREConfig.COMMON.autoStartCountdownWhenReady.get();

        // In the m_6144_ branch, a queued player toggles their enrollment and an operator who is
        // not queued forces a countdown. Anyone else gets a hint carrying the current queue state,
        // or null when there is no active queue.
        if (player.m_6144_()) {
            if (isQueued) {
                result = queue.toggleEnrollment(player, definition);
            } else if (player.m_20310_(2)) {
                result = queue.startCountdownAsOperator(definition, allowSingleHumanWhenMobFill);
            } else {
                result = HumanGroupAdmissionResult.info(
                    "not_in_queue_use_click_to_join",
                    queue.activeQueue().orElse(null)
                );
            }
        } else if (!isQueued) {
            // A player who is not yet queued toggles in. If auto-start is on and they were
            // admitted, a countdown attempt follows at once.
            result = queue.toggleEnrollment(player, definition);

            if (autoStartWhenReady && result.status() == AdmissionStatus.ADMITTED) {
                HumanGroupAdmissionResult autoStart = queue.startCountdown(player, definition, allowSingleHumanWhenMobFill);
                // Only a started countdown replaces the join result. A minimum-player refusal
                // becomes a waiting notice, and any other refusal keeps the ADMITTED result, so
                // the player still sees that they joined.
                if (autoStart.status() == AdmissionStatus.COUNTDOWN_STARTED) {
                    result = autoStart;
                } else if (autoStart.message().startsWith("cannot_start_countdown_min=")) {
                    result = HumanGroupAdmissionResult.info("queued_waiting_for_more_players", autoStart.queueState());
                }
            }
        } else {
            // A queued player clicking again asks to start. Unlike the auto-start path, any
            // refusal other than the minimum-player one is shown as returned.
            HumanGroupAdmissionResult startAttempt = queue.startCountdown(player, definition, allowSingleHumanWhenMobFill);
            if (startAttempt.status() == AdmissionStatus.COUNTDOWN_STARTED) {
                result = startAttempt;
            } else if (startAttempt.message().startsWith("cannot_start_countdown_min=")) {
                result = HumanGroupAdmissionResult.info("queued_waiting_for_more_players", startAttempt.queueState());
            } else {
                result = startAttempt;
            }
        }

        String extra = "";

        // Startup runs only with a queue state, because bot spawning and match start both take it
        // as input.
        if (result.status() == AdmissionStatus.COUNTDOWN_STARTED && result.queueState() != null) {
            // The definition is read again from the registry by core position, so startup uses
            // current arena data rather than the copy captured before the click. If the arena is
            // gone or no longer READY, the queue is ended.
            Optional<ArenaDefinition> refreshedArenaOptional = refreshArenaDefinitionForRuntime(level, definition);
            if (refreshedArenaOptional.isEmpty()) {
                queue.finishActiveQueueForArena(definition.arenaId());
                player.m_5661_(Component.m_237113_("COUNTDOWN_ABORTED: arena_refresh_failed"), false);
                return InteractionResult.CONSUME;
            }

            ArenaDefinition runtimeArenaDefinition = refreshedArenaOptional.get();
            if (runtimeArenaDefinition.validationState() != ArenaValidationState.READY) {
                queue.finishActiveQueueForArena(definition.arenaId());
                player.m_5661_(Component.m_237113_("COUNTDOWN_ABORTED: arena_not_ready_after_refresh"), false);
                return InteractionResult.CONSUME;
            }

            // One random match id is passed to bot spawning, loot arming and match start, so all
            // three receive the same id.
            UUID matchId = UUID.randomUUID();
            BotRuntimeService.SpawnOutcome botSpawnOutcome = botRuntimeService.prepareAndSpawnBots(
                level.m_7654_(),
                runtimeArenaDefinition,
                result.queueState(),
                matchId
            );

            if (!botSpawnOutcome.success()) {
                queue.finishActiveQueueForArena(runtimeArenaDefinition.arenaId());
                player.m_5661_(Component.m_237113_(
                    "COUNTDOWN_ABORTED: " + botSpawnOutcome.message()
                        + " invalid_roster_entries=" + botSpawnOutcome.invalidRosterEntries()
                ), false);
                return InteractionResult.CONSUME;
            }

            // When participants are missing but no bots spawned, the countdown aborts; for example
            // missingParticipants=3 with spawnedBotCount=0 aborts. Any bots already registered for
            // the arena are despawned first.
            if (botSpawnOutcome.missingParticipants() > 0 && botSpawnOutcome.spawnedBotCount() <= 0) {
                botRuntimeService.despawnArenaBots(runtimeArenaDefinition.arenaId(), level.m_7654_());
                queue.finishActiveQueueForArena(runtimeArenaDefinition.arenaId());
                player.m_5661_(Component.m_237113_("COUNTDOWN_ABORTED: bot_fill_required_but_zero_bots_spawned"), false);
                return InteractionResult.CONSUME;
            }

            // Isolation comes after bot spawning and before loot arming, so the two later failure
            // paths must restore these participants. Set.copyOf collapses duplicate ids and throws
            // on a null id.
            int isolatedCount = isolationService.isolateParticipants(
                runtimeArenaDefinition.arenaId(),
                Set.copyOf(result.affectedParticipantIds()),
                level.m_7654_()
            );

            LootMarkerService.QueueArmResult queueArmResult = LootMarkerService.queueArenaLootArming(
                level.m_7654_(),
                runtimeArenaDefinition,
                matchId
            );

            // A loot arming failure is rolled back in this order: bots are despawned, then
            // participants restored, then the queue finished.
            if (!queueArmResult.success()) {
                botRuntimeService.despawnArenaBots(runtimeArenaDefinition.arenaId(), level.m_7654_());
                isolationService.restoreParticipantsForArena(runtimeArenaDefinition.arenaId(), level.m_7654_());
                queue.finishActiveQueueForArena(runtimeArenaDefinition.arenaId());
                player.m_5661_(Component.m_237113_("COUNTDOWN_ABORTED: " + queueArmResult.message()), false);
                return InteractionResult.CONSUME;
            }

            MatchRuntimeService.StartOutcome startOutcome = matchRuntimeService.startMatch(
                level.m_7654_(),
                runtimeArenaDefinition,
                result.queueState(),
                matchId
            );

            // A failed start also cancels the loot arming queued above. This is the only failure
            // path that does so, because it is the only one reached after arming succeeded.
            if (!startOutcome.success()) {
                LootMarkerService.cancelPendingArmingForArena(level.m_7654_(), runtimeArenaDefinition.arenaId());
                botRuntimeService.despawnArenaBots(runtimeArenaDefinition.arenaId(), level.m_7654_());
                isolationService.restoreParticipantsForArena(runtimeArenaDefinition.arenaId(), level.m_7654_());
                queue.finishActiveQueueForArena(runtimeArenaDefinition.arenaId());
                player.m_5661_(Component.m_237113_("COUNTDOWN_ABORTED: " + startOutcome.message()), false);
                return InteractionResult.CONSUME;
            }

            // Appended to the formatted result, for example " | bots_spawned=2 isolated=3
            // match_started=" followed by the id, then " loot_queue=5/6 invalid_loot_markers=1".
            extra = " | bots_spawned=" + botSpawnOutcome.spawnedBotCount()
                + " isolated=" + isolatedCount
                + " match_started=" + startOutcome.matchId()
                + " loot_queue=" + queueArmResult.queuedPlacements() + "/" + queueArmResult.processedMarkers()
                + " invalid_loot_markers=" + queueArmResult.invalidMarkers();
        }

        // Leaving the queue restores each affected participant the lookup finds. A restoredCount
        // of 0 adds nothing to the message.
        if (result.status() == AdmissionStatus.LEFT_QUEUE) {
            int restoredCount = 0;
            for (UUID playerId : result.affectedParticipantIds()) {
                // A null lookup skips that id, so it is neither restored nor counted.
                ServerPlayer affectedPlayer = level.m_7654_().m_6846_().m_11259_(playerId);
                if (affectedPlayer == null) {
                    continue;
                }

                if (isolationService.restoreParticipant(affectedPlayer).restored()) {
                    restoredCount++;
                }
            }
            if (restoredCount > 0) {
                extra = extra + " | restored=" + restoredCount;
            }
        }

        // The same text goes to the other participants first and then to the clicker.
        // broadcastQueueFeedback skips the sender's id, so the clicker receives it once.
        String finalMessage = formatResult(result) + extra;
        broadcastQueueFeedback(level, result, finalMessage, player.m_20148_());
        player.m_5661_(Component.m_237113_(finalMessage), false);
        return InteractionResult.CONSUME;
    }

    /**
     * Upserts the arena from its core position, then looks it up again by that same position. An
     * empty result means the registry holds no arena there even after the upsert.
     */
    private static Optional<ArenaDefinition> refreshArenaDefinitionForRuntime(ServerLevel level, ArenaDefinition fallback) {
        ArenaRegistryService.upsertFromCore(level, fallback.corePos());
        return ArenaRegistryService.findByCorePos(level, fallback.corePos());
    }

    /**
     * Fixed text that points players from the core block to the lobby block for joining.
     */
    public static void sendCoreControlsHint(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("Core controls: setup/config only | use Lobby block to join/start pregame"), false);
    }

    /**
     * Fixed text describing the click, sneak-click and operator sneak-click behaviour, so it has
     * to change whenever handleStartOrQueue's branching changes.
     */
    public static void sendLobbyControlsHint(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("Lobby controls: click=join/start | sneak-click=leave | op sneak-click=force stop"), false);
    }

    /**
     * Builds "LABEL: message | summary". For example, ADMITTED with "group_admitted_size=1" and a
     * queue gives "QUEUE_JOINED: you joined the queue | " followed by the queue summary, and with
     * no queue state the summary part is empty. The switch expression has no default, so a new
     * AdmissionStatus constant will not compile until a label is added.
     */
    private static String formatResult(HumanGroupAdmissionResult result) {
        String label = switch (result.status()) {
            case ADMITTED -> "QUEUE_JOINED";
            case LEFT_QUEUE -> "QUEUE_LEFT";
            case REJECTED -> "ACTION_REFUSED";
            case COUNTDOWN_STARTED -> "COUNTDOWN_STARTED";
            case INFO -> "INFO";
        };
        String message = humanizeMessage(result.message());
        String queueSummary = result.queueState() == null ? "" : " | " + result.queueState().summary();
        return label + ": " + message + queueSummary;
    }

    /**
     * The minimum-player prefix is checked first because its suffix varies. Other known keys map
     * to fixed text, and unknown keys pass through unchanged. queue_not_open and
     * queue_closed_for_new_admissions share one phrasing.
     */
    private static String humanizeMessage(String rawMessage) {
        if (rawMessage.startsWith("cannot_start_countdown_min=")) {
            return "waiting for required players before countdown";
        }

        return switch (rawMessage) {
            case "join_requires_survival_mode" -> "you must be in survival mode";
            case "another_queue_active" -> "another arena already has an active queue";
            case "queue_team_locked_solo_refused" -> "queue is locked in team mode";
            case "queue_solo_locked" -> "queue is locked in solo mode";
            case "queue_closed_for_new_admissions" -> "queue is closed for new players";
            case "queue_not_open" -> "queue is closed for new players";
            case "group_admitted_size=1" -> "you joined the queue";
            case "queued_waiting_for_more_players" -> "you are queued; waiting for minimum players";
            case "not_in_queue_use_click_to_join" -> "click without sneak to join queue";
            case "start_requires_queued_participant" -> "you must be in queue before starting";
            case "team_join_requires_at_least_two_members" -> "team join requires at least two players";
            case "countdown_started" -> "match countdown started";
            case "countdown_started_by_operator" -> "operator started the countdown";
            default -> rawMessage;
        };
    }

    /**
     * Unknown pregame keys are shown as returned.
     */
    private static String humanizePregameJoinResult(String result) {
        return switch (result) {
            case "pregame_joined" -> "you joined the current pregame countdown";
            case "pregame_already_joined" -> "you are already in the current pregame";
            case "pregame_full" -> "pregame is full for this arena";
            case "pregame_locked_last_10s" -> "pregame is locked in the last 10 seconds";
            default -> result;
        };
    }

    // Relays queue changes to the other queued participants
    private static void broadcastQueueFeedback(
        ServerLevel level,
        HumanGroupAdmissionResult result,
        String message,
        UUID sourcePlayerId
    ) {
        // Only joins, leaves and info notices with a queue state are relayed. Countdown starts and
        // refusals reach the clicking player alone.
        if (result.queueState() == null) {
            return;
        }
        if (
            result.status() != AdmissionStatus.ADMITTED
                && result.status() != AdmissionStatus.LEFT_QUEUE
                && result.status() != AdmissionStatus.INFO
        ) {
            return;
        }

        // Sends the message to each participant in the result's queue state except the sender,
        // skipping ids for which the lookup returns null.
        for (UUID participantId : result.queueState().participantIdsView()) {
            if (participantId.equals(sourcePlayerId)) {
                continue;
            }
            ServerPlayer participant = level.m_7654_().m_6846_().m_11259_(participantId);
            if (participant == null) {
                continue;
            }

            participant.m_5661_(Component.m_237113_(message), false);
        }
    }
}
