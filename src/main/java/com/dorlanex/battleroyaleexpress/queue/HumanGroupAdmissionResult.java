/*
 * Reports the outcome of a queue action together with the queue it acted on and the ids of the
 * participants it affected.
 */
package com.dorlanex.battleroyaleexpress.queue;

import java.util.List;
import java.util.UUID;

/**
 * queueState is the live QueueState, not a copy, so it can change after return.
 */
public record HumanGroupAdmissionResult(
    AdmissionStatus status,
    String message,
    QueueState queueState,
    List<UUID> affectedParticipantIds) {
  /**
   * List.copyOf makes the stored list unmodifiable, so later changes to the caller's list do not
   * show here; it throws on a null list or null element.
   */
  public HumanGroupAdmissionResult {
    affectedParticipantIds = List.copyOf(affectedParticipantIds);
  }

  public static HumanGroupAdmissionResult rejected(String message, QueueState queueState) {
    return new HumanGroupAdmissionResult(
        AdmissionStatus.REJECTED, message, queueState, List.of());
  }

  public static HumanGroupAdmissionResult info(String message, QueueState queueState) {
    return new HumanGroupAdmissionResult(AdmissionStatus.INFO, message, queueState, List.of());
  }
}
