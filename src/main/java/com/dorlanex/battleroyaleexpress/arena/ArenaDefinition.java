/*
 * Holds an immutable snapshot of one arena: its id, name, dimension, core position, participant
 * limits, mob-fill and restore settings, three zone radii, marker positions grouped by MarkerType,
 * and a validation state with error strings. The constructor copies the marker map, each marker
 * list and the error list, so a definition does not share its collections with its caller.
 * withValidation builds a new instance instead of changing this one. save writes the whole
 * snapshot to a CompoundTag and load rebuilds it using the same key names, so any added field must
 * be handled in both.
 */
package com.dorlanex.battleroyaleexpress.arena;

import com.dorlanex.battleroyaleexpress.marker.MarkerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class ArenaDefinition {
    private final UUID arenaId;
    private final String arenaName;
    private final String dimensionId;
    private final BlockPos corePos;
    private final int minParticipants;
    private final int maxParticipants;
    private final boolean allowMobFill;
    private final String restoreMode;
    private final int battleZoneRadius;
    private final int lobbyZoneRadius;
    private final int exitZoneRadius;
    private final Map<MarkerType, List<BlockPos>> markers;
    private final ArenaValidationState validationState;
    private final List<String> validationErrors;

    public ArenaDefinition(
            UUID arenaId,
            String arenaName,
            String dimensionId,
            BlockPos corePos,
            int minParticipants,
            int maxParticipants,
            boolean allowMobFill,
            String restoreMode,
            int battleZoneRadius,
            int lobbyZoneRadius,
            int exitZoneRadius,
            Map<MarkerType, List<BlockPos>> markers,
            ArenaValidationState validationState,
            List<String> validationErrors
    ) {
        this.arenaId = arenaId;
        this.arenaName = arenaName;
        this.dimensionId = dimensionId;
        // A null corePos throws NullPointerException here.
        this.corePos = corePos.m_7949_();
        this.minParticipants = minParticipants;
        this.maxParticipants = maxParticipants;
        this.allowMobFill = allowMobFill;
        this.restoreMode = restoreMode;
        this.battleZoneRadius = battleZoneRadius;
        this.lobbyZoneRadius = lobbyZoneRadius;
        this.exitZoneRadius = exitZoneRadius;
        // Rebuilds the markers as an EnumMap, so iteration, and with it the order in which save
        // writes marker groups, follows MarkerType declaration order whatever order the caller's
        // map had; a null position in any list throws.
        EnumMap<MarkerType, List<BlockPos>> immutableMarkers = new EnumMap<>(MarkerType.class);
        for (Map.Entry<MarkerType, List<BlockPos>> entry : markers.entrySet()) {
            List<BlockPos> immutablePositions = new ArrayList<>();
            for (BlockPos pos : entry.getValue()) {
                immutablePositions.add(pos.m_7949_());
            }
            immutableMarkers.put(entry.getKey(), List.copyOf(immutablePositions));
        }
        this.markers = Collections.unmodifiableMap(immutableMarkers);
        this.validationState = validationState;
        // List.copyOf yields an unmodifiable list and throws on a null list or a null element, so
        // errors passed through withValidation must contain no nulls.
        this.validationErrors = List.copyOf(validationErrors);
    }

    public UUID arenaId() {
        return arenaId;
    }

    public String arenaName() {
        return arenaName;
    }

    public String dimensionId() {
        return dimensionId;
    }

    public BlockPos corePos() {
        return corePos;
    }

    public int minParticipants() {
        return minParticipants;
    }

    public int maxParticipants() {
        return maxParticipants;
    }

    public boolean allowMobFill() {
        return allowMobFill;
    }

    public String restoreMode() {
        return restoreMode;
    }

    public int battleZoneRadius() {
        return battleZoneRadius;
    }

    public int lobbyZoneRadius() {
        return lobbyZoneRadius;
    }

    public int exitZoneRadius() {
        return exitZoneRadius;
    }

    public ArenaValidationState validationState() {
        return validationState;
    }

    public List<String> validationErrors() {
        return validationErrors;
    }

    /**
     * Returns 0 for a type with no entry, e.g. a definition scanned without any BOT_SPAWN markers
     * gives markerCount(BOT_SPAWN) == 0.
     */
    public int markerCount(MarkerType markerType) {
        return markers.getOrDefault(markerType, List.of()).size();
    }

    /**
     * The returned map and each of its lists are unmodifiable; callers such as
     * ArenaRegistryService only read them.
     */
    public Map<MarkerType, List<BlockPos>> markers() {
        return markers;
    }

    /**
     * Every field except state and errors is carried over unchanged, and the constructor copies
     * the markers again.
     */
    public ArenaDefinition withValidation(ArenaValidationState state, List<String> errors) {
        return new ArenaDefinition(
                arenaId,
                arenaName,
                dimensionId,
                corePos,
                minParticipants,
                maxParticipants,
                allowMobFill,
                restoreMode,
                battleZoneRadius,
                lobbyZoneRadius,
                exitZoneRadius,
                markers,
                state,
                errors
        );
    }

    public CompoundTag save() {
        // Serialize scanned arena metadata + marker inventory for persistent registry storage.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("ArenaId", arenaId);
        tag.m_128359_("ArenaName", arenaName);
        tag.m_128359_("DimensionId", dimensionId);
        // Positions are stored as a single long via m_121878_ and read back with
        // BlockPos.m_122022_ in load; marker positions below use the same pairing.
        tag.m_128356_("CorePos", corePos.m_121878_());
        tag.m_128405_("MinParticipants", minParticipants);
        tag.m_128405_("MaxParticipants", maxParticipants);
        tag.m_128379_("AllowMobFill", allowMobFill);
        tag.m_128359_("RestoreMode", restoreMode);
        tag.m_128405_("BattleZoneRadius", battleZoneRadius);
        tag.m_128405_("LobbyZoneRadius", lobbyZoneRadius);
        tag.m_128405_("ExitZoneRadius", exitZoneRadius);
        // State is stored by enum constant name; load reads it with fromSerializedName, which maps
        // an unknown name to PARTIAL.
        tag.m_128359_("ValidationState", validationState.name());

        ListTag validationErrorsTag = new ListTag();
        for (String error : validationErrors) {
            validationErrorsTag.add(StringTag.m_129297_(error));
        }
        tag.m_128365_("ValidationErrors", validationErrorsTag);

        // Layout: Markers is a list of compounds, each with a Type string from MarkerType.id() and
        // a Positions list of compounds that each hold one Pos long.
        ListTag markersTag = new ListTag();
        for (Map.Entry<MarkerType, List<BlockPos>> entry : markers.entrySet()) {
            CompoundTag markerTypeTag = new CompoundTag();
            markerTypeTag.m_128359_("Type", entry.getKey().id());
            ListTag positionsTag = new ListTag();
            for (BlockPos pos : entry.getValue()) {
                CompoundTag posTag = new CompoundTag();
                posTag.m_128356_("Pos", pos.m_121878_());
                positionsTag.add(posTag);
            }
            markerTypeTag.m_128365_("Positions", positionsTag);
            markersTag.add(markerTypeTag);
        }
        tag.m_128365_("Markers", markersTag);
        return tag;
    }

    public static ArenaDefinition load(CompoundTag tag) {
        // Restore scanned arena metadata + marker inventory from persistent storage.
        UUID arenaId = tag.m_128342_("ArenaId");
        String arenaName = tag.m_128461_("ArenaName");
        String dimensionId = tag.m_128461_("DimensionId");
        BlockPos corePos = BlockPos.m_122022_(tag.m_128454_("CorePos"));
        int minParticipants = tag.m_128451_("MinParticipants");
        int maxParticipants = tag.m_128451_("MaxParticipants");
        boolean allowMobFill = tag.m_128471_("AllowMobFill");
        String restoreMode = tag.m_128461_("RestoreMode");
        // When a radius key is absent, the radius falls back to ArenaScanner's defaults.
        int battleZoneRadius = tag.m_128441_("BattleZoneRadius") ? tag.m_128451_("BattleZoneRadius") : ArenaScanner.DEFAULT_BATTLE_ZONE_RADIUS;
        int lobbyZoneRadius = tag.m_128441_("LobbyZoneRadius") ? tag.m_128451_("LobbyZoneRadius") : ArenaScanner.DEFAULT_LOBBY_ZONE_RADIUS;
        int exitZoneRadius = tag.m_128441_("ExitZoneRadius") ? tag.m_128451_("ExitZoneRadius") : ArenaScanner.DEFAULT_EXIT_ZONE_RADIUS;
        ArenaValidationState validationState = ArenaValidationState.fromSerializedName(tag.m_128461_("ValidationState"));

        List<String> validationErrors = new ArrayList<>();
        // 8 = string tag type
        ListTag validationErrorsTag = tag.m_128437_("ValidationErrors", 8);
        for (Tag errorTag : validationErrorsTag) {
            validationErrors.add(errorTag.m_7916_());
        }

        EnumMap<MarkerType, List<BlockPos>> markers = new EnumMap<>(MarkerType.class);
        // 10 = compound tag type
        ListTag markersTag = tag.m_128437_("Markers", 10);
        for (Tag markerRawTag : markersTag) {
            // The cast relies on the list having been fetched with element type 10 above.
            CompoundTag markerTag = (CompoundTag) markerRawTag;
            // A Type string that MarkerType.fromId does not recognise drops that whole group
            // silently, so renaming a marker id loses those saved positions on the next load.
            MarkerType.fromId(markerTag.m_128461_("Type")).ifPresent(markerType -> {
                List<BlockPos> positions = new ArrayList<>();
                ListTag positionsTag = markerTag.m_128437_("Positions", 10);
                for (Tag rawPosTag : positionsTag) {
                    CompoundTag posTag = (CompoundTag) rawPosTag;
                    positions.add(BlockPos.m_122022_(posTag.m_128454_("Pos")));
                }
                // If two groups carry the same Type, the later one replaces the earlier.
                markers.put(markerType, positions);
            });
        }

        // The mutable lists built here are copied by the constructor, so the returned definition
        // keeps no reference to them.
        return new ArenaDefinition(
                arenaId,
                arenaName,
                dimensionId,
                corePos,
                minParticipants,
                maxParticipants,
                allowMobFill,
                restoreMode,
                battleZoneRadius,
                lobbyZoneRadius,
                exitZoneRadius,
                markers,
                validationState,
                validationErrors
        );
    }
}
