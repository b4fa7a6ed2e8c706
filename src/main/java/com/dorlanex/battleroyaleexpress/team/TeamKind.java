/*
 * Tells teams of human players apart from teams of bots.
 */
package com.dorlanex.battleroyaleexpress.team;

public enum TeamKind {
    HUMAN,
    BOT
}
