/*
 * Defines the beacon display states, each with a serialized id, a short label, an int color and a
 * one-character icon. fromSerializedName maps stored text back to a state and falls back to SETUP.
 */
package com.dorlanex.battleroyaleexpress.beacon;

import java.util.Locale;

public enum BeaconDisplayState {
    /**
     * Icons are not unique: READY and POST_RESET share "+", and COUNTDOWN and ENDING share ">".
     * The icon therefore cannot identify a state.
     */
    UNLINKED("UNLINK", "LINK", -2778315, "?"),
    SETUP("SETUP", "LINK", -1718198, "!"),
    SNAPSHOT_MISSING("SNAP", "SAVE", -1734102, "S"),
    READY("READY", "RDY", -10563720, "+"),
    COUNTDOWN("COUNTDOWN", "JOIN", -10628353, ">"),
    GRACE("GRACE", "SAFE", -9197313, "="),
    ACTIVE("ACTIVE", "LIVE", -39836, "*"),
    ENDING("ENDING", "EXIT", -14256, ">"),
    RESTORING("RESTORING", "SYNC", -593814, "~"),
    POST_RESET("POST_RESET", "DONE", -7936102, "+"),
    ERROR("ERROR", "ERR", -45490, "X");

    private final String id;
    private final String shortLabel;
    private final int color;
    private final String icon;

    BeaconDisplayState(String id, String shortLabel, int color, String icon) {
        this.id = id;
        this.shortLabel = shortLabel;
        this.color = color;
        this.icon = icon;
    }

    public String id() {
        return this.id;
    }

    public String shortLabel() {
        return this.shortLabel;
    }

    public int color() {
        return this.color;
    }

    public String icon() {
        return this.icon;
    }

    /**
     * Matches against id, not the constant name. " ready " yields READY, but "UNLINKED" yields
     * SETUP because that state's id is "UNLINK". Null, blank and unknown text all return SETUP
     * instead of throwing.
     */
    public static BeaconDisplayState fromSerializedName(String serializedName) {
        if (serializedName == null || serializedName.isBlank()) {
            return SETUP;
        }

        // Locale.ROOT keeps uppercasing the same whatever the default locale is.
        String normalized = serializedName.trim().toUpperCase(Locale.ROOT);
        for (BeaconDisplayState state : values()) {
            if (state.id.equals(normalized)) {
                return state;
            }
        }

        return SETUP;
    }
}
