/*
 * Marker block that hands MarkerType.PLAYER_SPAWN to AbstractMarkerBlock's constructor.
 */
package com.dorlanex.battleroyaleexpress.marker;

public final class PlayerSpawnMarkerBlock extends AbstractMarkerBlock {
    public PlayerSpawnMarkerBlock() {
        super(MarkerType.PLAYER_SPAWN);
    }
}
