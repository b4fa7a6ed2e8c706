/*
 * Keeps a persistent table of ArenaDefinition keyed by arena id, saved with the world under one
 * data name. get routes any level to the same stored instance through the overworld's data
 * storage. load rebuilds the map from the Arenas list and the m_7176_ override writes it back.
 * upsert and remove flag the data with m_77762_ so changes are written on the next save.
 */
package com.dorlanex.battleroyaleexpress.arena;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ArenaRegistrySavedData extends SavedData {
    private static final String DATA_NAME = "battleroyaleexpress_arena_registry";
    private static final String TAG_ARENAS = "Arenas";

    /**
     * LinkedHashMap keeps insertion order, so all() and the saved list follow the order in which
     * arenas were first added; replacing an existing id keeps its original position.
     */
    private final Map<UUID, ArenaDefinition> arenas = new LinkedHashMap<>();

    public static ArenaRegistrySavedData get(ServerLevel anyLevel) {
        // Store registry data globally so all dimensions resolve arenas from one authoritative table.
        ServerLevel overworld = anyLevel.m_7654_().m_129783_();
        // Passes load for existing data and the no-argument constructor for a fresh, empty table.
        return overworld.m_8895_().m_164861_(ArenaRegistrySavedData::load, ArenaRegistrySavedData::new, DATA_NAME);
    }

    private static ArenaRegistrySavedData load(CompoundTag tag) {
        ArenaRegistrySavedData data = new ArenaRegistrySavedData();
        // 10 = compound tag type
        ListTag arenasTag = tag.m_128437_(TAG_ARENAS, 10);
        for (Tag rawArenaTag : arenasTag) {
            ArenaDefinition definition = ArenaDefinition.load((CompoundTag) rawArenaTag);
            // A later entry with a duplicate ArenaId overwrites the earlier one.
            data.arenas.put(definition.arenaId(), definition);
        }
        return data;
    }

    public void upsert(ArenaDefinition definition) {
        arenas.put(definition.arenaId(), definition);
        m_77762_();
    }

    public void remove(UUID arenaId) {
        // Only a removal that found an entry flags the data, so removing an unknown id triggers no
        // save.
        if (arenas.remove(arenaId) != null) {
            m_77762_();
        }
    }

    public Optional<ArenaDefinition> find(UUID arenaId) {
        return Optional.ofNullable(arenas.get(arenaId));
    }

    public Collection<ArenaDefinition> all() {
        // This is a read-only view backed by the live map, so callers that upsert while iterating,
        // as revalidateAll does, copy it first.
        return Collections.unmodifiableCollection(arenas.values());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag arenasTag = new ListTag();
        for (ArenaDefinition definition : arenas.values()) {
            arenasTag.add(definition.save());
        }
        tag.m_128365_(TAG_ARENAS, arenasTag);
        return tag;
    }
}
