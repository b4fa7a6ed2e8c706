package com.dorlanex.battleroyaleexpress.marker;

/**
 * Shared marker block contract.
 */
public interface MarkerBlock {
    /**
     * Fixed per block class. Edit checks and registry lookups branch on this type.
     */
    MarkerType markerType();
}
