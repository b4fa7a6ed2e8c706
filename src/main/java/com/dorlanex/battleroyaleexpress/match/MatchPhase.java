/*
 * Lists the phases a match can be in, from countdown through restoring and reset, plus an error
 * phase.
 */
package com.dorlanex.battleroyaleexpress.match;

public enum MatchPhase {
  COUNTDOWN,
  GRACE_PERIOD,
  ACTIVE,
  ENDING,
  RESTORING,
  POST_RESET,
  ERROR
}
