/*
 * Marker block tagged MarkerType.HOLDING_CAGE; all behavior comes from AbstractMarkerBlock.
 */
package com.dorlanex.battleroyaleexpress.marker;

public final class HoldingCageMarkerBlock extends AbstractMarkerBlock {
    public HoldingCageMarkerBlock() {
        super(MarkerType.HOLDING_CAGE);
    }
}
