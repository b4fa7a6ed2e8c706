/*
 * Marker block tagged MarkerType.EXIT; all behavior comes from AbstractMarkerBlock.
 */
package com.dorlanex.battleroyaleexpress.marker;

public final class ExitMarkerBlock extends AbstractMarkerBlock {
    public ExitMarkerBlock() {
        super(MarkerType.EXIT);
    }
}
