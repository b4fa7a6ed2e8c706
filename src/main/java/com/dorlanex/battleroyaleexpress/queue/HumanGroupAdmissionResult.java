package com.dorlanex.battleroyaleexpress.queue;

import java.util.List;
import java.util.UUID;

/**
 * snapshot is the live QueueState, not a copy, so it can change after return.
 */
public record HumanGroupAdmissionResult(
    AdmissionStatus status,
    String message,
    QueueState snapshot,
    List<UUID> affectedParticipantIds) {
  public HumanGroupAdmissionResult {
    // List.copyOf makes the list unmodifiable and throws NullPointerException on a null list or
    // null element.
    affectedParticipantIds = List.copyOf(affectedParticipantIds);
  }

  public static HumanGroupAdmissionResult rejected(String message, QueueState snapshot) {
    return new HumanGroupAdmissionResult(
        AdmissionStatus.REJECTED, message, snapshot, List.of());
  }

  public static HumanGroupAdmissionResult info(String message, QueueState snapshot) {
    return new HumanGroupAdmissionResult(AdmissionStatus.INFO, message, snapshot, List.of());
  }
}
