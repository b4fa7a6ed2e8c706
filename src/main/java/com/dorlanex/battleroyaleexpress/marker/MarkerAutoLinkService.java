/*
 * Links newly placed marker blocks to a battle royale core: automatically to the nearest editable
 * core within 96 blocks in the same dimension, or to the core recorded on the placing item stack.
 * Both paths refuse while MatchRuntimeService reports the core's arena as locked, and both finish
 * in linkToCoreAndRefresh. That method turns the marker to the core's facing, records the link on
 * the core and on the marker's block entity, rebuilds the registry entry, then reports setup
 * status. The item-binding path returns false only when the stack has no binding; every refusal
 * still returns true after telling the player why.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistrySavedData;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ArenaLinkedBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MarkerAutoLinkService {
    // Maximum distance between a placed marker and a core it may auto-link to.
    private static final int AUTO_LINK_RADIUS_BLOCKS = 96;
    /**
     * Squared so it can be compared directly with squared distances; the long product is 96 * 96 =
     * 9216.
     */
    private static final long AUTO_LINK_RADIUS_SQR =
            (long) AUTO_LINK_RADIUS_BLOCKS * (long) AUTO_LINK_RADIUS_BLOCKS;

    private MarkerAutoLinkService() {
    }

    public static void tryAutoLinkPlacedMarker(ServerLevel level,
                                               BlockPos markerPos,
                                               MarkerType markerType,
                                               BlockEntity markerEntity,
                                               ServerPlayer player) {
        // Cores are never linked to other cores.
        if (markerType == MarkerType.CORE) {
            return;
        }

        // No core in range, or none the player may edit, ends silently with no message.
        Optional<BattleRoyaleCoreBlockEntity> nearestCoreOptional = findNearestEditableCore(level, markerPos, player);
        if (nearestCoreOptional.isEmpty()) {
            return;
        }
        if (MatchRuntimeService.forServer(level.m_7654_()).isArenaLocked(nearestCoreOptional.get().arenaId())) {
            player.m_5661_(Component.m_237113_("arena_locked_during_match"), false);
            return;
        }

        linkToCoreAndRefresh(level, markerPos, markerType, markerEntity, player, nearestCoreOptional.get(), true, "Auto-link");
    }

    public static boolean tryLinkPlacedMarkerFromItemBinding(ServerLevel level,
                                                             BlockPos markerPos,
                                                             MarkerType markerType,
                                                             BlockEntity markerEntity,
                                                             ItemStack sourceStack,
                                                             ServerPlayer player) {
        // A stack without a binding returns false, so only this case leaves the marker untouched
        // without a message.
        Optional<ArenaLinkedMarkerBlockItem.LinkTarget> linkTargetOptional = ArenaLinkedMarkerBlockItem.readLinkTarget(sourceStack);
        if (linkTargetOptional.isEmpty()) {
            return false;
        }

        ArenaLinkedMarkerBlockItem.LinkTarget linkTarget = linkTargetOptional.get();
        // A binding for another marker type returns true with a message and links nothing.
        if (linkTarget.markerType() != markerType) {
            player.m_5661_(Component.m_237113_("linked_marker_type_mismatch"), false);
            return true;
        }

        // Block coordinates shifted right by 4 give chunk coordinates, flooring negatives, e.g. x
        // = -37 gives -3; this call on the core's chunk runs before the block entity lookup below.
        if (!level.m_46805_(linkTarget.corePos())) {
            level.m_6325_(linkTarget.corePos().m_123341_() >> 4, linkTarget.corePos().m_123343_() >> 4);
        }

        BlockEntity coreEntity = level.m_7702_(linkTarget.corePos());
        if (coreEntity instanceof BattleRoyaleCoreBlockEntity core) {
            // Checks run in order: the core's arena id must still match the binding, the player
            // must be allowed to edit it, and its arena must not be locked.
            if (!core.arenaId().equals(linkTarget.arenaId())) {
                player.m_5661_(Component.m_237113_("linked_core_id_changed_use_new_core_kit"), false);
                return true;
            }
            if (!core.canEdit(player)) {
                player.m_5661_(Component.m_237113_("linked_core_edit_denied"), false);
                return true;
            }
            if (MatchRuntimeService.forServer(level.m_7654_()).isArenaLocked(core.arenaId())) {
                player.m_5661_(Component.m_237113_("arena_locked_during_match"), false);
                return true;
            }
            linkToCoreAndRefresh(level, markerPos, markerType, markerEntity, player, core, true, "Kit-link");
            return true;
        }

        // Reached when the bound position holds no core block entity.
        player.m_5661_(Component.m_237113_("linked_core_missing_use_new_core_kit"), false);
        return true;
    }

    private static void linkToCoreAndRefresh(ServerLevel level,
                                             BlockPos markerPos,
                                             MarkerType markerType,
                                             BlockEntity markerEntity,
                                             ServerPlayer player,
                                             BattleRoyaleCoreBlockEntity core,
                                             boolean showStatus,
                                             String sourceLabel) {
        // Steps run in order: facing, core-side link, marker-side link, then the registry upsert,
        // which comes after core.linkMarker so the rebuilt entry can include this marker.
        syncMarkerFacingFromCore(level, markerPos, core.m_58900_());
        core.linkMarker(markerPos, markerType);
        // Marker entities that are not ArenaLinkedBlockEntity get only the core-side link.
        if (markerEntity instanceof ArenaLinkedBlockEntity linkedBlockEntity) {
            linkedBlockEntity.setArenaLink(core.arenaId(), core.m_58899_());
        }
        ArenaRegistryService.upsertFromCore(level, core.m_58899_());

        // Both callers in this class pass true, so the status message is always sent.
        if (!showStatus) {
            return;
        }

        Optional<ArenaDefinition> definitionOptional = ArenaRegistryService.findByCorePos(level, core.m_58899_());
        if (definitionOptional.isPresent()) {
            SetupGuideService.SetupProgress setupProgress = SetupGuideService.fromArenaDefinition(definitionOptional.get());
            // Shows READY once setup is complete, otherwise the compact summary of what is still
            // missing.
            String status = setupProgress.ready() ? "READY" : setupProgress.compactSummary();
            player.m_5661_(
                    Component.m_237113_(sourceLabel + ": " + markerType.id() + " -> " + core.arenaName() + " | " + status),
                    false
            );
            return;
        }

        // Without a registry definition the message omits the setup status.
        player.m_5661_(
                Component.m_237113_(sourceLabel + ": " + markerType.id() + " -> " + core.arenaName()),
                false
        );
    }

    private static void syncMarkerFacingFromCore(ServerLevel level, BlockPos markerPos, BlockState coreState) {
        BlockState markerState = level.m_8055_(markerPos);
        BlockState orientedState = BeaconAssemblyMarkerBlock.withFacing(
                markerState,
                BeaconAssemblyMarkerBlock.resolveFacing(coreState)
        );
        // Compared by identity, so the block is written only when withFacing hands back a
        // different state object.
        if (orientedState != markerState) {
            level.m_7731_(markerPos, orientedState, 3);
        }
    }

    /**
     * Keeps registry entries in this dimension whose core lies within AUTO_LINK_RADIUS_SQR, drops
     * positions whose block entity is not a core or that the player cannot edit, then picks the
     * closest; e.g. cores 40 and 90 blocks away give the 40-block one, while one 100 blocks away
     * is excluded because 10000 > 9216.
     */
    private static Optional<BattleRoyaleCoreBlockEntity> findNearestEditableCore(ServerLevel level, BlockPos markerPos, ServerPlayer player) {
        String dimensionId = level.m_46472_().m_135782_().toString();

        return ArenaRegistrySavedData.get(level).all().stream()
                .filter(definition -> definition.dimensionId().equals(dimensionId))
                .filter(definition -> definition.corePos().m_123331_(markerPos) <= AUTO_LINK_RADIUS_SQR)
                .map(ArenaDefinition::corePos)
                .map(level::m_7702_)
                .filter(BattleRoyaleCoreBlockEntity.class::isInstance)
                .map(BattleRoyaleCoreBlockEntity.class::cast)
                .filter(core -> core.canEdit(player))
                .min(Comparator.comparingDouble(core -> core.m_58899_().m_123331_(markerPos)));
    }
}
