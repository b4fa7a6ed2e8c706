/*
 * Marker block tagged MarkerType.BOT_SPAWN; all behavior comes from AbstractMarkerBlock.
 */
package com.dorlanex.battleroyaleexpress.marker;

public final class BotSpawnMarkerBlock extends AbstractMarkerBlock {
    public BotSpawnMarkerBlock() {
        super(MarkerType.BOT_SPAWN);
    }
}
