/*
 * Kinds of outcome reported back for a queue action.
 */
package com.dorlanex.battleroyaleexpress.queue;

public enum AdmissionStatus {
  ADMITTED,
  LEFT_QUEUE,
  REJECTED,
  COUNTDOWN_STARTED,
  INFO
}
