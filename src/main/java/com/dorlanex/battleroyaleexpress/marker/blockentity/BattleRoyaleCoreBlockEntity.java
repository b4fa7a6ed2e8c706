/*
 * Block entity at the arena core that holds the arena's id, name, owner, settings, last validation
 * result and two kinds of marker registrations, and writes all of them to its tag. Linked markers
 * map a position to any MarkerType. Command markers are ordered position lists kept only for
 * PLAYER_SPAWN and BOT_SPAWN. Mutators call m_6596_ after a change, while removal and clearing
 * skip it when nothing was removed. Getters return unmodifiable views rather than the live
 * collections, and loading fills every field from the tag, using defaults like a new instance
 * where a key is absent.
 */
package com.dorlanex.battleroyaleexpress.marker.blockentity;

import com.dorlanex.battleroyaleexpress.BREConstants;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidationState;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BattleRoyaleCoreBlockEntity extends BlockEntity {
    private static final String TAG_ARENA_ID = "ArenaId";
    private static final String TAG_ARENA_NAME = "ArenaName";
    private static final String TAG_OWNER_UUID = "OwnerUuid";
    private static final String TAG_ENABLED = "Enabled";
    private static final String TAG_MAX_PARTICIPANTS = "MaxParticipants";
    private static final String TAG_MIN_PARTICIPANTS = "MinParticipants";
    private static final String TAG_ALLOW_MOB_FILL = "AllowMobFill";
    private static final String TAG_INVENTORY_ISOLATION_ENABLED = "InventoryIsolationEnabled";
    private static final String TAG_STRICT_TEAM_LOCK = "StrictTeamLock";
    private static final String TAG_RESTORE_MODE = "RestoreMode";
    private static final String TAG_VALIDATION_STATE = "ValidationState";
    private static final String TAG_VALIDATION_ERRORS = "ValidationErrors";
    private static final String TAG_LINKED_MARKERS = "LinkedMarkers";
    private static final String TAG_COMMAND_PLAYER_SPAWNS = "CommandPlayerSpawns";
    private static final String TAG_COMMAND_BOT_SPAWNS = "CommandBotSpawns";

    /**
     * Each new instance gets a fresh random id; m_142466_ replaces it with the saved one, so a
     * reloaded core keeps its id.
     */
    private UUID arenaId = UUID.randomUUID();
    /**
     * The default name is "arena-" plus the first 8 characters of the id's string form, for
     * example arena-1a2b3c4d.
     */
    private String arenaName = "arena-" + arenaId.toString().substring(0, 8);
    @Nullable
    private UUID ownerUuid;
    private boolean enabled = true;
    private int maxParticipants = BREConstants.DEFAULT_MAX_PARTICIPANTS;
    private int minParticipants = BREConstants.DEFAULT_MIN_PARTICIPANTS;
    private boolean allowMobFill = true;
    private boolean inventoryIsolationEnabled = true;
    private boolean strictTeamLock = true;
    private String restoreMode = "CHUNK_SNAPSHOT";
    private ArenaValidationState validationState = ArenaValidationState.PARTIAL;
    private final List<String> lastValidationErrors = new ArrayList<>();
    /**
     * Keys are the m_7949_ result of each marker position, so a position has at most one type, and
     * linking it again replaces the old type.
     */
    private final Map<BlockPos, MarkerType> linkedMarkers = new HashMap<>();
    /**
     * Lists are created lazily by commandMarkerList, and only PLAYER_SPAWN and BOT_SPAWN ever get
     * one, because every caller either checks isCommandMarkerType first or passes one of those two
     * types.
     */
    private final Map<MarkerType, List<BlockPos>> commandMarkers = new HashMap<>();

    public BattleRoyaleCoreBlockEntity(BlockPos pos, BlockState state) {
        super(BREBlockEntities.BATTLE_ROYALE_CORE.get(), pos, state);
    }

    public UUID arenaId() {
        return arenaId;
    }

    public String arenaName() {
        return arenaName;
    }

    public int maxParticipants() {
        return maxParticipants;
    }

    public int minParticipants() {
        return minParticipants;
    }

    public boolean allowMobFill() {
        return allowMobFill;
    }

    public String restoreMode() {
        return restoreMode;
    }

    public int linkedMarkerCount() {
        return linkedMarkers.size();
    }

    public Map<BlockPos, MarkerType> linkedMarkers() {
        return Collections.unmodifiableMap(linkedMarkers);
    }

    public ArenaValidationState validationState() {
        return validationState;
    }

    public List<String> lastValidationErrors() {
        return Collections.unmodifiableList(lastValidationErrors);
    }

    public void setOwnerIfAbsent(UUID ownerUuid) {
        if (this.ownerUuid == null) {
            // Only the first owner sticks and later calls are ignored; a null argument throws only
            // while no owner is set yet.
            this.ownerUuid = Objects.requireNonNull(ownerUuid);
            m_6596_();
        }
    }

    public boolean canEdit(ServerPlayer player) {
        // Editing is allowed for players passing m_20310_(2), for anyone while the core has no
        // owner, or for the player whose m_20148_ equals the stored owner.
        return player.m_20310_(2) || ownerUuid == null || ownerUuid.equals(player.m_20148_());
    }

    public void linkMarker(BlockPos markerPos, MarkerType markerType) {
        // put overwrites any entry at the same position and m_6596_ runs every time, even when the
        // type is unchanged.
        linkedMarkers.put(markerPos.m_7949_(), markerType);
        m_6596_();
    }

    public void unlinkMarker(BlockPos markerPos) {
        // BlockPos equality is by coordinates, so any position with the same x, y and z matches;
        // m_6596_ runs only if an entry was actually removed.
        if (linkedMarkers.remove(markerPos) != null) {
            m_6596_();
        }
    }

    public void pruneMarkers(Collection<BlockPos> stalePositions) {
        boolean changed = false;
        for (BlockPos stalePos : stalePositions) {
            // The |= keeps changed true once any position matched, so one m_6596_ call covers the
            // whole batch; an empty collection changes nothing.
            changed |= linkedMarkers.remove(stalePos) != null;
        }
        if (changed) {
            m_6596_();
        }
    }

    public void applyValidation(ArenaValidationState validationState, List<String> validationErrors) {
        this.validationState = validationState;
        // The previous errors are replaced, not merged, so messages from an older validation do
        // not linger.
        lastValidationErrors.clear();
        lastValidationErrors.addAll(validationErrors);
        m_6596_();
    }

    public List<BlockPos> commandMarkers(MarkerType markerType) {
        // Types other than the two spawn kinds get an empty immutable list, and no map entry is
        // created for them.
        if (!isCommandMarkerType(markerType)) {
            return List.of();
        }
        return Collections.unmodifiableList(commandMarkerList(markerType));
    }

    public int commandMarkerCount(MarkerType markerType) {
        if (!isCommandMarkerType(markerType)) {
            return 0;
        }
        return commandMarkerList(markerType).size();
    }

    public boolean addCommandMarker(MarkerType markerType, BlockPos markerPos) {
        if (!isCommandMarkerType(markerType)) {
            return false;
        }
        List<BlockPos> markerList = commandMarkerList(markerType);
        BlockPos immutablePos = markerPos.m_7949_();
        // Positions already in the list are rejected with false, leaving the list and m_6596_
        // untouched; accepted ones keep insertion order.
        if (markerList.contains(immutablePos)) {
            return false;
        }
        markerList.add(immutablePos);
        m_6596_();
        return true;
    }

    public boolean removeCommandMarker(MarkerType markerType, BlockPos markerPos) {
        if (!isCommandMarkerType(markerType)) {
            return false;
        }
        // remove(Object) drops the first position equal to markerPos and returns false when none
        // matched.
        boolean removed = commandMarkerList(markerType).remove(markerPos);
        if (removed) {
            m_6596_();
        }
        return removed;
    }

    public int clearCommandMarkers(MarkerType markerType) {
        if (!isCommandMarkerType(markerType)) {
            return 0;
        }
        List<BlockPos> markers = commandMarkerList(markerType);
        // The count is taken before clearing so the caller learns how many went, for example 3
        // spawns returns 3; an empty list returns 0 without m_6596_.
        int cleared = markers.size();
        if (cleared > 0) {
            markers.clear();
            m_6596_();
        }
        return cleared;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Every setting is written, defaults included, so loading a tag made here never falls back
        // for those keys; only ownerUuid is left out when unset.
        tag.m_128362_(TAG_ARENA_ID, arenaId);
        tag.m_128359_(TAG_ARENA_NAME, arenaName);
        if (ownerUuid != null) {
            tag.m_128362_(TAG_OWNER_UUID, ownerUuid);
        }
        tag.m_128379_(TAG_ENABLED, enabled);
        tag.m_128405_(TAG_MAX_PARTICIPANTS, maxParticipants);
        tag.m_128405_(TAG_MIN_PARTICIPANTS, minParticipants);
        tag.m_128379_(TAG_ALLOW_MOB_FILL, allowMobFill);
        tag.m_128379_(TAG_INVENTORY_ISOLATION_ENABLED, inventoryIsolationEnabled);
        tag.m_128379_(TAG_STRICT_TEAM_LOCK, strictTeamLock);
        tag.m_128359_(TAG_RESTORE_MODE, restoreMode);
        // The enum's name() is stored and turned back into a state by
        // ArenaValidationState.fromSerializedName on load.
        tag.m_128359_(TAG_VALIDATION_STATE, validationState.name());
        ListTag validationErrorsTag = new ListTag();
        for (String error : lastValidationErrors) {
            validationErrorsTag.add(StringTag.m_129297_(error));
        }
        tag.m_128365_(TAG_VALIDATION_ERRORS, validationErrorsTag);
        ListTag linkedMarkersTag = new ListTag();
        for (Map.Entry<BlockPos, MarkerType> entry : linkedMarkers.entrySet()) {
            CompoundTag markerTag = new CompoundTag();
            // Each linked marker becomes a compound with the position packed into one long under
            // Pos and the type's id() under Type.
            markerTag.m_128356_("Pos", entry.getKey().m_121878_());
            markerTag.m_128359_("Type", entry.getValue().id());
            linkedMarkersTag.add(markerTag);
        }
        tag.m_128365_(TAG_LINKED_MARKERS, linkedMarkersTag);
        tag.m_128365_(TAG_COMMAND_PLAYER_SPAWNS, saveCommandMarkerList(MarkerType.PLAYER_SPAWN));
        tag.m_128365_(TAG_COMMAND_BOT_SPAWNS, saveCommandMarkerList(MarkerType.BOT_SPAWN));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without an id gets a new random one, and the fallback name below is then built
        // from that new id.
        arenaId = tag.m_128403_(TAG_ARENA_ID) ? tag.m_128342_(TAG_ARENA_ID) : UUID.randomUUID();
        arenaName = tag.m_128441_(TAG_ARENA_NAME) ?
                tag.m_128461_(TAG_ARENA_NAME) :
                "arena-" + arenaId.toString().substring(0, 8);
        ownerUuid = tag.m_128403_(TAG_OWNER_UUID) ? tag.m_128342_(TAG_OWNER_UUID) : null;
        // Boolean settings read as true when their key is missing, matching the field defaults;
        // only a stored false turns one off.
        enabled = !tag.m_128441_(TAG_ENABLED) || tag.m_128471_(TAG_ENABLED);
        maxParticipants = tag.m_128441_(TAG_MAX_PARTICIPANTS) ? tag.m_128451_(TAG_MAX_PARTICIPANTS) : BREConstants.DEFAULT_MAX_PARTICIPANTS;
        minParticipants = tag.m_128441_(TAG_MIN_PARTICIPANTS) ? tag.m_128451_(TAG_MIN_PARTICIPANTS) : BREConstants.DEFAULT_MIN_PARTICIPANTS;
        allowMobFill = !tag.m_128441_(TAG_ALLOW_MOB_FILL) || tag.m_128471_(TAG_ALLOW_MOB_FILL);
        inventoryIsolationEnabled = !tag.m_128441_(TAG_INVENTORY_ISOLATION_ENABLED) || tag.m_128471_(TAG_INVENTORY_ISOLATION_ENABLED);
        strictTeamLock = !tag.m_128441_(TAG_STRICT_TEAM_LOCK) || tag.m_128471_(TAG_STRICT_TEAM_LOCK);
        restoreMode = tag.m_128441_(TAG_RESTORE_MODE) ? tag.m_128461_(TAG_RESTORE_MODE) : "CHUNK_SNAPSHOT";
        // Restoring cannot be switched off; blank or disabling values fall back to chunk snapshots.
        if (restoreMode.isBlank()
                || "NONE".equalsIgnoreCase(restoreMode)
                || "OFF".equalsIgnoreCase(restoreMode)
                || "DISABLED".equalsIgnoreCase(restoreMode)) {
            restoreMode = "CHUNK_SNAPSHOT";
        }
        // A missing state falls back to PARTIAL, the same as a new core.
        validationState = tag.m_128441_(TAG_VALIDATION_STATE)
                ? ArenaValidationState.fromSerializedName(tag.m_128461_(TAG_VALIDATION_STATE))
                : ArenaValidationState.PARTIAL;
        // The lists are cleared before refilling so loading into an existing instance does not
        // keep entries from its earlier state.
        lastValidationErrors.clear();
        // 8 = string tag type
        ListTag validationErrorsTag = tag.m_128437_(TAG_VALIDATION_ERRORS, 8);
        for (Tag errorTag : validationErrorsTag) {
            lastValidationErrors.add(errorTag.m_7916_());
        }
        linkedMarkers.clear();
        // 10 = compound tag type
        ListTag linkedMarkersTag = tag.m_128437_(TAG_LINKED_MARKERS, 10);
        for (Tag rawTag : linkedMarkersTag) {
            // The cast holds because the list was requested with the compound element type; a list
            // stored with another element type comes back empty.
            CompoundTag markerTag = (CompoundTag) rawTag;
            BlockPos markerPos = BlockPos.m_122022_(markerTag.m_128454_("Pos"));
            // Entries whose Type id MarkerType.fromId does not recognise are skipped rather than
            // failing the load.
            MarkerType.fromId(markerTag.m_128461_("Type")).ifPresent(markerType -> linkedMarkers.put(markerPos, markerType));
        }
        // Spawn lists load in their saved order, and no duplicate check like the one in
        // addCommandMarker is made here.
        loadCommandMarkerList(MarkerType.PLAYER_SPAWN, tag.m_128437_(TAG_COMMAND_PLAYER_SPAWNS, 10));
        loadCommandMarkerList(MarkerType.BOT_SPAWN, tag.m_128437_(TAG_COMMAND_BOT_SPAWNS, 10));
    }

    private static boolean isCommandMarkerType(MarkerType markerType) {
        return markerType == MarkerType.PLAYER_SPAWN || markerType == MarkerType.BOT_SPAWN;
    }

    private List<BlockPos> commandMarkerList(MarkerType markerType) {
        // computeIfAbsent stores a new empty list on first access, so changes the caller makes to
        // the returned list stay in commandMarkers.
        return commandMarkers.computeIfAbsent(markerType, ignored -> new ArrayList<>());
    }

    private ListTag saveCommandMarkerList(MarkerType markerType) {
        ListTag tag = new ListTag();
        // Only the position is saved for each entry; the marker type is given by the tag key the
        // list is stored under.
        for (BlockPos pos : commandMarkerList(markerType)) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128356_("Pos", pos.m_121878_());
            tag.add(posTag);
        }
        return tag;
    }

    private void loadCommandMarkerList(MarkerType markerType, ListTag listTag) {
        List<BlockPos> markerList = commandMarkerList(markerType);
        // Clearing first makes the loaded list replace, not extend, what was held before.
        markerList.clear();
        for (Tag rawTag : listTag) {
            CompoundTag posTag = (CompoundTag) rawTag;
            markerList.add(BlockPos.m_122022_(posTag.m_128454_("Pos")).m_7949_());
        }
    }
}
