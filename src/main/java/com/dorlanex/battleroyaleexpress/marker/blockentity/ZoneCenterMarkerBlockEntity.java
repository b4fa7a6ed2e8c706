/*
 * Holds a zone centre marker's radius and preset settings plus a cached display state, label and
 * detail. serverTick runs refreshDisplayState every 10 ticks, offset by position.
 * resolveDisplayPayload derives a payload from the arena link, the core block entity at the linked
 * position, the server's active match, and the core's validation and restore settings. A changed
 * payload replaces the cache and triggers m_6596_ and m_7260_, and handleUpdateTag loads a
 * received tag through m_142466_. Only terrainSnapshotRadius has a setter.
 */
package com.dorlanex.battleroyaleexpress.marker.blockentity;

import com.dorlanex.battleroyaleexpress.arena.ArenaValidationState;
import com.dorlanex.battleroyaleexpress.beacon.BeaconDisplayState;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;
import com.dorlanex.battleroyaleexpress.restore.ArenaDiskSnapshotService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ZoneCenterMarkerBlockEntity extends ArenaLinkedBlockEntity {
    public static final int MIN_TERRAIN_SNAPSHOT_RADIUS = 16;
    public static final int MAX_TERRAIN_SNAPSHOT_RADIUS = 500;

    /**
     * Refresh period in ticks used by serverTick's modulo test.
     */
    private static final long DISPLAY_REFRESH_INTERVAL_TICKS = 10L;

    private int initialRadius = 500;
    private int finalRadius = 8;
    private String phasePresetId = "default";
    private boolean movingCenterEnabled = false;
    private String damagePresetId = "default";
    private int terrainSnapshotRadius = 500;
    private BeaconDisplayState displayState = BeaconDisplayState.SETUP;
    private String displayLabel = BeaconDisplayState.SETUP.shortLabel();
    private String displayDetail = "LINK";

    public ZoneCenterMarkerBlockEntity(BlockPos pos, BlockState state) {
        super(BREBlockEntities.ZONE_CENTER_MARKER.get(), pos, state);
    }

    public int initialRadius() {
        return initialRadius;
    }

    public int finalRadius() {
        return finalRadius;
    }

    public String phasePresetId() {
        return phasePresetId;
    }

    public boolean movingCenterEnabled() {
        return movingCenterEnabled;
    }

    public String damagePresetId() {
        return damagePresetId;
    }

    public int terrainSnapshotRadius() {
        return terrainSnapshotRadius;
    }

    public BeaconDisplayState displayState() {
        return displayState;
    }

    public String displayLabel() {
        return displayLabel;
    }

    public String displayDetail() {
        return displayDetail;
    }

    /**
     * Clamps to 16..500, so 10 becomes 16 and 900 becomes 500; returns false without m_6596_ when
     * the clamped value equals the current one.
     */
    public boolean setTerrainSnapshotRadius(int radius) {
        int clamped = Math.max(MIN_TERRAIN_SNAPSHOT_RADIUS, Math.min(MAX_TERRAIN_SNAPSHOT_RADIUS, radius));
        if (clamped == terrainSnapshotRadius) {
            return false;
        }
        terrainSnapshotRadius = clamped;
        m_6596_();
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        saveArenaLink(tag);
        tag.m_128405_("InitialRadius", initialRadius);
        tag.m_128405_("FinalRadius", finalRadius);
        tag.m_128359_("PhasePresetId", phasePresetId);
        tag.m_128379_("MovingCenterEnabled", movingCenterEnabled);
        tag.m_128359_("DamagePresetId", damagePresetId);
        tag.m_128405_("TerrainSnapshotRadius", terrainSnapshotRadius);
        tag.m_128359_("DisplayState", displayState.id());
        tag.m_128359_("DisplayLabel", displayLabel);
        tag.m_128359_("DisplayDetail", displayDetail);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        loadArenaLink(tag);
        initialRadius = tag.m_128441_("InitialRadius") ? tag.m_128451_("InitialRadius") : 500;
        finalRadius = tag.m_128441_("FinalRadius") ? tag.m_128451_("FinalRadius") : 8;
        phasePresetId = tag.m_128441_("PhasePresetId") ? tag.m_128461_("PhasePresetId") : "default";
        movingCenterEnabled = tag.m_128441_("MovingCenterEnabled") && tag.m_128471_("MovingCenterEnabled");
        damagePresetId = tag.m_128441_("DamagePresetId") ? tag.m_128461_("DamagePresetId") : "default";
        // Must follow the initialRadius read. Without a stored TerrainSnapshotRadius, the loaded
        // initialRadius is clamped: 8 gives 16, and 500 stays 500.
        int defaultRadius = Math.max(MIN_TERRAIN_SNAPSHOT_RADIUS, Math.min(MAX_TERRAIN_SNAPSHOT_RADIUS, initialRadius));
        terrainSnapshotRadius = tag.m_128441_("TerrainSnapshotRadius")
            ? Math.max(MIN_TERRAIN_SNAPSHOT_RADIUS, Math.min(MAX_TERRAIN_SNAPSHOT_RADIUS, tag.m_128451_("TerrainSnapshotRadius")))
            : defaultRadius;
        displayState = BeaconDisplayState.fromSerializedName(tag.m_128461_("DisplayState"));
        // Falls back to the state's shortLabel, so displayState has to be read first.
        displayLabel = tag.m_128441_("DisplayLabel") ? tag.m_128461_("DisplayLabel") : displayState.shortLabel();
        displayDetail = tag.m_128441_("DisplayDetail") ? tag.m_128461_("DisplayDetail") : "LINK";
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Feeds the received tag through m_142466_, so the same defaults and clamps apply as for a
     * disk load.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /**
     * Runs only when m_46467_ plus m_121878_ of pos is a multiple of 10, so markers at different
     * positions refresh on different ticks. A negative sum still passes on exact multiples,
     * because Java's remainder is then 0.
     */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, ZoneCenterMarkerBlockEntity zoneCenter) {
        if (((level.m_46467_() + pos.m_121878_()) % DISPLAY_REFRESH_INTERVAL_TICKS) != 0L) {
            return;
        }
        zoneCenter.refreshDisplayState(level);
    }

    /**
     * All three parts are compared, and an unchanged payload writes nothing and sends no update.
     * The fields are set before m_6596_ and m_7260_ (flag 2) run, so both see the new values.
     */
    private void refreshDisplayState(ServerLevel level) {
        DisplayPayload payload = resolveDisplayPayload(level);
        if (payload.state() == displayState
            && payload.label().equals(displayLabel)
            && payload.detail().equals(displayDetail)) {
            return;
        }
        displayState = payload.state();
        displayLabel = payload.label();
        displayDetail = payload.detail();
        m_6596_();
        level.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    /**
     * Checks in order: missing link gives UNLINKED/"LINK"; no BattleRoyaleCoreBlockEntity at the
     * core position gives UNLINKED/"CORE"; an active match for this arena gives its phase payload,
     * even if validation fails; a core that is not READY gives SETUP/"LINK"; a CHUNK_SNAPSHOT
     * restore mode (any case) without a disk snapshot gives SNAPSHOT_MISSING/"SAVE"; otherwise
     * READY with "R" plus the snapshot radius, e.g. "R500".
     */
    private DisplayPayload resolveDisplayPayload(ServerLevel level) {
        Optional<UUID> linkedArenaId = arenaId();
        Optional<BlockPos> linkedCorePos = corePos();
        if (linkedArenaId.isEmpty() || linkedCorePos.isEmpty()) {
            return new DisplayPayload(BeaconDisplayState.UNLINKED, BeaconDisplayState.UNLINKED.shortLabel(), "LINK");
        }

        BlockEntity coreEntity = level.m_7702_(linkedCorePos.get());
        if (!(coreEntity instanceof BattleRoyaleCoreBlockEntity core)) {
            return new DisplayPayload(BeaconDisplayState.UNLINKED, BeaconDisplayState.UNLINKED.shortLabel(), "CORE");
        }

        Optional<MatchRuntimeService.MatchStatusSnapshot> matchSnapshotOptional = MatchRuntimeService.forServer(level.m_7654_()).activeMatch();
        // An active match on a different arena is ignored, and control falls through to the setup
        // checks.
        if (matchSnapshotOptional.isPresent() && matchSnapshotOptional.get().arenaId().equals(linkedArenaId.get())) {
            return fromMatchSnapshot(matchSnapshotOptional.get());
        }

        if (core.validationState() != ArenaValidationState.READY) {
            return new DisplayPayload(BeaconDisplayState.SETUP, BeaconDisplayState.SETUP.shortLabel(), "LINK");
        }
        if ("CHUNK_SNAPSHOT".equalsIgnoreCase(core.restoreMode())
            && !ArenaDiskSnapshotService.hasSnapshot(level, linkedArenaId.get())) {
            return new DisplayPayload(BeaconDisplayState.SNAPSHOT_MISSING, BeaconDisplayState.SNAPSHOT_MISSING.shortLabel(), "SAVE");
        }
        return new DisplayPayload(BeaconDisplayState.READY, BeaconDisplayState.READY.shortLabel(), "R" + terrainSnapshotRadius);
    }

    /**
     * Countdown and grace show "T" plus the alive team count, e.g. "T4". ACTIVE rounds the zone
     * radius with a floor of 1: 37.6 gives "R38", and 0.4 rounds to 0 and shows "R1".
     */
    private static DisplayPayload fromMatchSnapshot(MatchRuntimeService.MatchStatusSnapshot snapshot) {
        return switch (snapshot.phase()) {
            case COUNTDOWN -> new DisplayPayload(BeaconDisplayState.COUNTDOWN, BeaconDisplayState.COUNTDOWN.shortLabel(), "T" + snapshot.aliveTeamCount());
            case GRACE_PERIOD -> new DisplayPayload(BeaconDisplayState.GRACE, BeaconDisplayState.GRACE.shortLabel(), "T" + snapshot.aliveTeamCount());
            case ACTIVE -> new DisplayPayload(BeaconDisplayState.ACTIVE, BeaconDisplayState.ACTIVE.shortLabel(), "R" + Math.max(1, (int) Math.round(snapshot.currentZoneRadius())));
            case ENDING -> new DisplayPayload(BeaconDisplayState.ENDING, BeaconDisplayState.ENDING.shortLabel(), "EXIT");
            case RESTORING -> new DisplayPayload(BeaconDisplayState.RESTORING, BeaconDisplayState.RESTORING.shortLabel(), "MAP");
            case POST_RESET -> new DisplayPayload(BeaconDisplayState.POST_RESET, BeaconDisplayState.POST_RESET.shortLabel(), "DONE");
            case ERROR -> new DisplayPayload(BeaconDisplayState.ERROR, BeaconDisplayState.ERROR.shortLabel(), "CHECK");
        };
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    private record DisplayPayload(BeaconDisplayState state, String label, String detail) {
    }
}
