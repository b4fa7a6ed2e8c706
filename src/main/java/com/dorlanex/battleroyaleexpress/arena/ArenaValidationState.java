/*
 * Lists the validation outcomes of an arena, stored by constant name.
 */
package com.dorlanex.battleroyaleexpress.arena;

public enum ArenaValidationState {
    READY,
    PARTIAL,
    INVALID;

    /**
     * Matches the constant name case-insensitively; a null, empty or unknown name falls back to
     * PARTIAL.
     */
    public static ArenaValidationState fromSerializedName(String serializedName) {
        for (ArenaValidationState state : values()) {
            if (state.name().equalsIgnoreCase(serializedName)) {
                return state;
            }
        }
        return PARTIAL;
    }
}
