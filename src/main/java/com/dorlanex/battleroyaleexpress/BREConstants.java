/*
 * Holds the mod's id, display name, network channel and protocol strings, plus default
 * participant, countdown and grace-period numbers, as compile-time constants in a class that
 * cannot be instantiated.
 */
package com.dorlanex.battleroyaleexpress;

public final class BREConstants {
    public static final String MOD_ID = "battleroyaleexpress";
    public static final String MOD_NAME = "BattleRoyale Express";
    public static final String NETWORK_CHANNEL = "main";
    public static final String NETWORK_PROTOCOL_VERSION = "1";

    public static final int DEFAULT_MAX_PARTICIPANTS = 60;
    public static final int DEFAULT_MIN_PARTICIPANTS = 2;
    public static final int DEFAULT_COUNTDOWN_SECONDS = 30;
    public static final int DEFAULT_GRACE_PERIOD_SECONDS = 20;

    private BREConstants() {
    }
}
