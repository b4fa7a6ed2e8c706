/*
 * Marker block of type ARENA_BOUNDARY using the default marker properties.
 */
package com.dorlanex.battleroyaleexpress.marker;

public final class ArenaBoundaryMarkerBlock extends AbstractMarkerBlock {
    public ArenaBoundaryMarkerBlock() {
        super(MarkerType.ARENA_BOUNDARY);
    }
}
