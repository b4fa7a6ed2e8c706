/*
 * Fixed set of marker kinds, each with a lowercase string id distinct from every other.
 */
package com.dorlanex.battleroyaleexpress.marker;

import java.util.Arrays;
import java.util.Optional;

/**
 * Stable marker identifiers used by the arena registry.
 */
public enum MarkerType {
    CORE("core"),
    ARENA_BOUNDARY("arena_boundary"),
    ZONE_CENTER("zone_center"),
    LOBBY("lobby"),
    PLAYER_SPAWN("player_spawn"),
    BOT_SPAWN("bot_spawn"),
    BOT_ROSTER("bot_roster"),
    LOOT("loot"),
    START("start"),
    EXIT("exit"),
    HOLDING_CAGE("holding_cage");

    private final String id;

    MarkerType(final String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * Resolve marker type from stable string token.
     */
    public static Optional<MarkerType> fromId(final String id) {
        // Linear, case-sensitive match on id; an unknown or null id gives an empty Optional, and
        // fromId(t.id()) always returns t.
        return Arrays.stream(values()).filter(type -> type.id.equals(id)).findFirst();
    }
}
