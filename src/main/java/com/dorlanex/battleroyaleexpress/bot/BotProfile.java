/*
 * Lists the two bot combat styles, each carrying the lowercase name used when it is serialized.
 */
package com.dorlanex.battleroyaleexpress.bot;

public enum BotProfile {
    MELEE("melee"),
    RANGED("ranged");

    private final String serializedName;

    BotProfile(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }
}
