/*
 * Keeps at most one active enrollment queue per server, bound to a single arena, and admits,
 * removes and starts human groups on it. Every synchronized method that takes an arena first binds
 * the queue to it, creating the queue on first use. While a queue is active, requests for any
 * other arena are rejected. The first group decides solo or team play and the team size, later
 * groups must match, and starting the countdown shuts out new members. finishActiveQueueForArena
 * releases the binding so another arena can be used.
 */
package com.dorlanex.battleroyaleexpress.queue;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.team.BRTeamRuntime;
import com.dorlanex.battleroyaleexpress.team.TeamKind;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class EnrollmentQueue {
  /**
   * Keyed on the server object, and entries are dropped explicitly through removeServer when the
   * server stops.
   */
  private static final Map<MinecraftServer, EnrollmentQueue> INSTANCES = new WeakHashMap<>();

  /**
   * Null while no arena holds the queue; ensureArenaContext sets it and finishActiveQueueForArena
   * clears it.
   */
  private QueueState activeQueue;

  private EnrollmentQueue() {}

  public static EnrollmentQueue forServer(MinecraftServer server) {
    return INSTANCES.computeIfAbsent(server, ignored -> new EnrollmentQueue());
  }

  public static void removeServer(MinecraftServer server) {
    INSTANCES.remove(server);
  }

  public synchronized Optional<QueueState> activeQueue() {
    return Optional.ofNullable(activeQueue);
  }

  /**
   * Works as a toggle: a queued initiator leaves together with their whole team. Otherwise the
   * initiator's group is resolved and admitted if it passes the mode, capacity and rule checks.
   */
  public synchronized HumanGroupAdmissionResult toggleEnrollment(
      ServerPlayer initiator, ArenaDefinition arenaDefinition) {
    Optional<QueueState> queueContext = ensureArenaContext(arenaDefinition);
    if (queueContext.isEmpty()) {
      // activeQueue here is the other arena's queue, returned so the caller can report it.
      return HumanGroupAdmissionResult.rejected("another_queue_active", activeQueue);
    }

    QueueState queueState = queueContext.get();
    // Leaving is checked before the closed-mode check, so a participant can still leave during
    // COUNTDOWN or CLOSED.
    if (queueState.hasParticipant(initiator.m_20148_())) {
      Optional<BRTeamRuntime> removedTeam =
          queueState.removeTeamForParticipant(initiator.m_20148_());
      // When the last team leaves, the mode and reference size reset so the next group can again
      // choose solo or team.
      if (queueState.isEmpty()) {
        queueState.setMode(EnrollmentMode.UNDECIDED);
        queueState.setReferenceTeamSize(0);
      }
      String message =
          removedTeam.map(team -> "left_queue_group_size=" + team.size()).orElse("left_queue");
      return new HumanGroupAdmissionResult(
          AdmissionStatus.LEFT_QUEUE,
          message,
          queueState,
          removedTeam.map(BRTeamRuntime::memberUuids).orElseGet(() -> List.of(initiator.m_20148_())));
    }

    if (queueState.mode() == EnrollmentMode.COUNTDOWN
        || queueState.mode() == EnrollmentMode.CLOSED) {
      return HumanGroupAdmissionResult.rejected("queue_closed_for_new_admissions", queueState);
    }

    ParticipantResolver.Resolution resolution =
        ParticipantResolver.resolve(initiator, queueState, false);
    if (!resolution.accepted()) {
      return HumanGroupAdmissionResult.rejected(resolution.message(), queueState);
    }

    int groupSize = resolution.size();
    if (groupSize <= 0) {
      return HumanGroupAdmissionResult.rejected("invalid_group_size", queueState);
    }
    // Capacity counts members, not teams. For example, with 7 of 8 slots used, a group of 2 makes
    // 9 and is rejected.
    if (queueState.participantCount() + groupSize > queueState.maxParticipants()) {
      return HumanGroupAdmissionResult.rejected("queue_capacity_exceeded", queueState);
    }

    AdmissionRuleOutcome ruleOutcome =
        evaluateAdmissionForGroup(queueState.mode(), queueState.referenceTeamSize(), groupSize);
    if (!ruleOutcome.accepted()) {
      return HumanGroupAdmissionResult.rejected(ruleOutcome.message(), queueState);
    }

    // The mode and reference size change only after every check has passed, so a rejection leaves
    // the queue unchanged.
    queueState.setMode(ruleOutcome.nextMode());
    queueState.setReferenceTeamSize(ruleOutcome.nextReferenceTeamSize());
    // Each admitted group becomes a new HUMAN team with a fresh random id.
    BRTeamRuntime runtimeTeam =
        new BRTeamRuntime(
            UUID.randomUUID(), TeamKind.HUMAN, resolution.groupKey(), resolution.memberUuids());
    queueState.addTeam(runtimeTeam);
    return new HumanGroupAdmissionResult(
        AdmissionStatus.ADMITTED,
        "group_admitted_size=" + groupSize,
        queueState,
        resolution.memberUuids());
  }

  /**
   * Decides whether a group of groupSize fits the current mode and returns the mode and reference
   * size to store. For example, UNDECIDED with 3 yields TEAM_LOCKED with size 3. After that, 3 is
   * accepted, 2 is rejected with queue_team_size_mismatch_expected=3, and 1 is refused as a solo.
   * SOLO_LOCKED always keeps a reference size of 0.
   */
  public static AdmissionRuleOutcome evaluateAdmissionForGroup(
      EnrollmentMode currentMode, int currentReferenceTeamSize, int groupSize) {
    if (groupSize <= 0) {
      return AdmissionRuleOutcome.rejected("invalid_group_size");
    }
    return switch (currentMode) {
      case UNDECIDED -> {
        if (groupSize == 1) {
          yield AdmissionRuleOutcome.accepted(EnrollmentMode.SOLO_LOCKED, 0);
        }
        yield AdmissionRuleOutcome.accepted(EnrollmentMode.TEAM_LOCKED, groupSize);
      }
      case SOLO_LOCKED -> {
        if (groupSize != 1) {
          yield AdmissionRuleOutcome.rejected("queue_solo_locked");
        }
        yield AdmissionRuleOutcome.accepted(EnrollmentMode.SOLO_LOCKED, 0);
      }
      case TEAM_LOCKED -> {
        if (groupSize == 1) {
          yield AdmissionRuleOutcome.rejected("queue_team_locked_solo_refused");
        }
        if (groupSize != currentReferenceTeamSize) {
          yield AdmissionRuleOutcome.rejected(
              "queue_team_size_mismatch_expected=" + currentReferenceTeamSize);
        }
        yield AdmissionRuleOutcome.accepted(EnrollmentMode.TEAM_LOCKED, currentReferenceTeamSize);
      }
      // Queues in COUNTDOWN or CLOSED accept no one.
      case COUNTDOWN, CLOSED -> AdmissionRuleOutcome.rejected("queue_not_open");
    };
  }

  public synchronized HumanGroupAdmissionResult startCountdown(
      ServerPlayer initiator, ArenaDefinition arenaDefinition) {
    return startCountdown(initiator, arenaDefinition, false);
  }

  public synchronized HumanGroupAdmissionResult startCountdown(
      ServerPlayer initiator,
      ArenaDefinition arenaDefinition,
      boolean allowSingleHumanWhenMobFill) {
    Optional<QueueState> queueContext = ensureArenaContext(arenaDefinition);
    if (queueContext.isEmpty()) {
      return HumanGroupAdmissionResult.rejected("another_queue_active", activeQueue);
    }

    QueueState queueState = queueContext.get();
    // Only someone already queued can start the countdown; startCountdownAsOperator skips this
    // check.
    if (!queueState.hasParticipant(initiator.m_20148_())) {
      return HumanGroupAdmissionResult.rejected("start_requires_queued_participant", queueState);
    }
    // For example, with minParticipants 4 and mob fill off, 3 queued members give
    // cannot_start_countdown_min=4/current=3.
    int requiredParticipants =
        requiredParticipantsForCountdown(queueState.minParticipants(), allowSingleHumanWhenMobFill);
    if (!queueState.canStartCountdown(requiredParticipants)) {
      return HumanGroupAdmissionResult.rejected(
          "cannot_start_countdown_min="
              + requiredParticipants
              + "/current="
              + queueState.participantCount(),
          queueState);
    }

    // In COUNTDOWN mode, toggleEnrollment refuses new admissions but still lets members leave.
    queueState.setMode(EnrollmentMode.COUNTDOWN);
    return new HumanGroupAdmissionResult(
        AdmissionStatus.COUNTDOWN_STARTED,
        "countdown_started",
        queueState,
        List.copyOf(queueState.participantIdsView()));
  }

  public synchronized HumanGroupAdmissionResult startCountdownAsOperator(
      ArenaDefinition arenaDefinition) {
    return startCountdownAsOperator(arenaDefinition, false);
  }

  public synchronized HumanGroupAdmissionResult startCountdownAsOperator(
      ArenaDefinition arenaDefinition, boolean allowSingleHumanWhenMobFill) {
    Optional<QueueState> queueContext = ensureArenaContext(arenaDefinition);
    if (queueContext.isEmpty()) {
      return HumanGroupAdmissionResult.rejected("another_queue_active", activeQueue);
    }
    QueueState queueState = queueContext.get();
    int requiredParticipants =
        requiredParticipantsForCountdown(queueState.minParticipants(), allowSingleHumanWhenMobFill);
    if (!queueState.canStartCountdown(requiredParticipants)) {
      return HumanGroupAdmissionResult.rejected(
          "cannot_start_countdown_min="
              + requiredParticipants
              + "/current="
              + queueState.participantCount(),
          queueState);
    }
    queueState.setMode(EnrollmentMode.COUNTDOWN);
    return new HumanGroupAdmissionResult(
        AdmissionStatus.COUNTDOWN_STARTED,
        "countdown_started_by_operator",
        queueState,
        List.copyOf(queueState.participantIdsView()));
  }

  /**
   * Drops the queue only for the given arena; if the queue is absent or belongs to another arena,
   * it returns false and nothing changes.
   */
  public synchronized boolean finishActiveQueueForArena(UUID arenaId) {
    if (activeQueue == null || !activeQueue.arenaId().equals(arenaId)) {
      return false;
    }
    activeQueue = null;
    return true;
  }

  /**
   * Mob fill lowers the requirement to one participant. Otherwise the configured minimum applies,
   * raised to 1 if it is 0 or negative.
   */
  public static int requiredParticipantsForCountdown(
      int configuredMinParticipants, boolean allowSingleHumanWhenMobFill) {
    if (allowSingleHumanWhenMobFill) {
      return 1;
    }
    return Math.max(1, configuredMinParticipants);
  }

  /**
   * Creates the queue from the arena's limits on first use. An existing queue is reused only for
   * the same arena id, and an empty result means another arena holds it. The limits are read only
   * at creation.
   */
  private Optional<QueueState> ensureArenaContext(ArenaDefinition arenaDefinition) {
    if (activeQueue == null) {
      activeQueue =
          new QueueState(
              arenaDefinition.arenaId(),
              arenaDefinition.arenaName(),
              arenaDefinition.minParticipants(),
              arenaDefinition.maxParticipants());
      return Optional.of(activeQueue);
    }
    if (!activeQueue.arenaId().equals(arenaDefinition.arenaId())) {
      return Optional.empty();
    }
    return Optional.of(activeQueue);
  }

  /**
   * A rejected outcome carries CLOSED and size 0, but toggleEnrollment returns before applying
   * them, so they never reach the queue.
   */
  public record AdmissionRuleOutcome(
      boolean accepted, String message, EnrollmentMode nextMode, int nextReferenceTeamSize) {
    public static AdmissionRuleOutcome accepted(
        EnrollmentMode nextMode, int nextReferenceTeamSize) {
      return new AdmissionRuleOutcome(true, "accepted", nextMode, nextReferenceTeamSize);
    }

    public static AdmissionRuleOutcome rejected(String message) {
      return new AdmissionRuleOutcome(false, message, EnrollmentMode.CLOSED, 0);
    }
  }
}
