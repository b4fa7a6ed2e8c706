/*
 * Holds a loot marker's container type, loot table id, tier and two flags next to the arena link.
 * No setters are shown, so the values come from the field defaults or from m_142466_. m_183515_
 * writes each one under a fixed key, and m_142466_ reads it back, using the field default for any
 * key that fails the m_128441_ check.
 */
package com.dorlanex.battleroyaleexpress.marker.blockentity;

import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public final class LootMarkerBlockEntity extends ArenaLinkedBlockEntity {
    private ContainerType containerType = ContainerType.CHEST;
    private String lootTableId = "minecraft:chests/simple_dungeon";
    private int tier = 1;
    private boolean exportable = true;
    private boolean resetOnMatchStart = true;

    public LootMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(BREBlockEntities.LOOT_MARKER.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveArenaLink(tag);
        tag.m_128359_("ContainerType", containerType.name());
        tag.m_128359_("LootTableId", lootTableId);
        tag.m_128405_("Tier", tier);
        tag.m_128379_("Exportable", exportable);
        tag.m_128379_("ResetOnMatchStart", resetOnMatchStart);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadArenaLink(tag);
        // The type is saved by enum name; a missing key passes null, which fromSerialized maps to
        // CHEST.
        containerType = ContainerType.fromSerialized(tag.m_128441_("ContainerType") ? tag.m_128461_("ContainerType") : null);
        lootTableId = tag.m_128441_("LootTableId") ? tag.m_128461_("LootTableId") : "minecraft:chests/simple_dungeon";
        tier = tag.m_128441_("Tier") ? tag.m_128451_("Tier") : 1;
        // Both flags default to true: an absent key gives true, and otherwise the stored boolean
        // is used.
        exportable = !tag.m_128441_("Exportable") || tag.m_128471_("Exportable");
        resetOnMatchStart = !tag.m_128441_("ResetOnMatchStart") || tag.m_128471_("ResetOnMatchStart");
    }

    public ContainerType containerType() {
        return containerType;
    }

    public String lootTableId() {
        return lootTableId;
    }

    public int tier() {
        return tier;
    }

    public boolean exportable() {
        return exportable;
    }

    public boolean resetOnMatchStart() {
        return resetOnMatchStart;
    }

    public enum ContainerType {
        CHEST,
        BARREL;

        /**
         * Matches constant names ignoring case, so "barrel" gives BARREL; null, blank or unknown
         * text falls back to CHEST instead of throwing.
         */
        public static ContainerType fromSerialized(String rawValue) {
            if (rawValue == null || rawValue.isBlank()) {
                return CHEST;
            }
            for (ContainerType value : values()) {
                if (value.name().equalsIgnoreCase(rawValue)) {
                    return value;
                }
            }
            return CHEST;
        }
    }
}
