/*
 * Lists the beacon assembly parts, each with a vertical model offset in pixels and a status screen
 * flag. Only ZONE_CENTER has a screen.
 */
package com.dorlanex.battleroyaleexpress.beacon;

public enum BeaconAssemblyPart {
    CORE(0, false),
    ZONE_CENTER(-16, true),
    BOT_ROSTER(-32, false);

    /**
     * Offsets step down by 16 per part: 0, -16 and -32.
     */
    private final int modelYOffsetPixels;
    private final boolean statusScreen;

    BeaconAssemblyPart(int modelYOffsetPixels, boolean statusScreen) {
        this.modelYOffsetPixels = modelYOffsetPixels;
        this.statusScreen = statusScreen;
    }

    public int modelYOffsetPixels() {
        return this.modelYOffsetPixels;
    }

    public boolean hasStatusScreen() {
        return this.statusScreen;
    }
}
