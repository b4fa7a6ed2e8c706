/*
 * Guards marker block breaks on the Forge event bus and keeps the arena registry in step with
 * them. onMarkerBreak ignores breaks not made by a ServerPlayer or not on a MarkerBlock. It
 * cancels a break when MatchRuntimeService reports the marker's arena locked or when
 * canBreakMarker denies it, and otherwise updates ArenaRegistryService. The helpers find the
 * owning core or arena in one order: the core's own block entity, then an ArenaLinkedBlockEntity's
 * stored link, then a registry lookup.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ArenaLinkedBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MarkerEditEvents {
    private MarkerEditEvents() {
    }

    @SubscribeEvent
    public static void onMarkerBreak(final BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        Level level = (Level) event.getLevel();
        Block block = level.m_8055_(event.getPos()).m_60734_();
        if (!(block instanceof MarkerBlock markerBlock)) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            // No marker edits while the arena's match is running.
            Optional<UUID> arenaId = resolveArenaIdForMarker(serverLevel, event.getPos(), markerBlock);
            // This check runs before canBreakMarker, so even a player passing m_20310_(2) is
            // blocked; on a non-server level it is skipped.
            if (arenaId.isPresent() && MatchRuntimeService.forServer(serverLevel.m_7654_()).isArenaLocked(arenaId.get())) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("marker_break_blocked_match_running"), true);
                return;
            }
        }

        if (!canBreakMarker(level, event.getPos(), markerBlock, player)) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237113_("You are not allowed to break this marker"), true);
            return;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // A core break drops its whole arena and returns, so the linked-marker branches below
        // never run for a core.
        if (markerBlock.markerType() == MarkerType.CORE
                && level.m_7702_(event.getPos()) instanceof BattleRoyaleCoreBlockEntity core) {
            ArenaRegistryService.removeByCore(serverLevel, core);
            return;
        }

        BlockEntity markerEntity = level.m_7702_(event.getPos());
        // Unlinking comes before upsertFromCore so the rebuilt arena leaves out this position; if
        // no core sits at the stored position, control falls through to the registry lookup.
        if (markerEntity instanceof ArenaLinkedBlockEntity linked && linked.corePos().isPresent()) {
            BlockPos corePos = linked.corePos().get();
            if (level.m_7702_(corePos) instanceof BattleRoyaleCoreBlockEntity core) {
                core.unlinkMarker(event.getPos());
                ArenaRegistryService.upsertFromCore(serverLevel, corePos);
                return;
            }
        }

        // Last resort: rebuild whichever arena the registry ties to this position; if none,
        // nothing is updated.
        ArenaRegistryService.findLinkedCorePos(serverLevel, event.getPos())
                .ifPresent(corePos -> ArenaRegistryService.upsertFromCore(serverLevel, corePos));
    }

    /**
     * Allows players passing m_20310_(2); otherwise the owning core's canEdit decides, and any
     * case with no reachable core returns false.
     */
    private static boolean canBreakMarker(final Level level, final BlockPos markerPos, final MarkerBlock markerBlock, final ServerPlayer player) {
        if (player.m_20310_(2)) {
            return true;
        }

        if (markerBlock.markerType() == MarkerType.CORE
                && level.m_7702_(markerPos) instanceof BattleRoyaleCoreBlockEntity core) {
            return core.canEdit(player);
        }

        BlockEntity markerEntity = level.m_7702_(markerPos);
        if (markerEntity instanceof ArenaLinkedBlockEntity linkedMarker && linkedMarker.corePos().isPresent()) {
            BlockPos corePos = linkedMarker.corePos().get();
            // A linked marker whose core position fails m_46805_ is denied outright, without
            // trying the registry lookup.
            if (!level.m_46805_(corePos)) {
                return false;
            }
            BlockEntity coreEntity = level.m_7702_(corePos);
            if (coreEntity instanceof BattleRoyaleCoreBlockEntity core) {
                return core.canEdit(player);
            }
        }

        if (level instanceof ServerLevel serverLevel) {
            return ArenaRegistryService.findLinkedCorePos(serverLevel, markerPos)
                    .map(level::m_7702_)
                    .filter(BattleRoyaleCoreBlockEntity.class::isInstance)
                    .map(BattleRoyaleCoreBlockEntity.class::cast)
                    .map(core -> core.canEdit(player))
                    .orElse(false);
        }

        return false;
    }

    /**
     * Gives the core's arenaId for a core, the linked entity's arenaId when set, else the first
     * arena the registry reports as containing the position; empty means the lock check is
     * skipped.
     */
    private static Optional<UUID> resolveArenaIdForMarker(final ServerLevel level, final BlockPos markerPos, final MarkerBlock markerBlock) {
        if (markerBlock.markerType() == MarkerType.CORE && level.m_7702_(markerPos) instanceof BattleRoyaleCoreBlockEntity core) {
            return Optional.of(core.arenaId());
        }
        if (level.m_7702_(markerPos) instanceof ArenaLinkedBlockEntity linked && linked.arenaId().isPresent()) {
            return linked.arenaId();
        }
        return ArenaRegistryService.findAnyArenaContainingMarker(level, markerPos)
                .map(definition -> definition.arenaId());
    }
}
