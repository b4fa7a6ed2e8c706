/*
 * States of the enrollment queue, from undecided through solo or team lock to countdown and
 * closed.
 */
package com.dorlanex.battleroyaleexpress.queue;

public enum EnrollmentMode {
  UNDECIDED,
  SOLO_LOCKED,
  TEAM_LOCKED,
  COUNTDOWN,
  CLOSED
}
