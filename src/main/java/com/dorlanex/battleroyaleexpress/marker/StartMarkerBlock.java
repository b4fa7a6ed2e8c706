/*
 * Start marker block that, when used on the server, finds the arena it belongs to and hands the
 * player to ArenaStartService.handleStartOrQueue. Each block carries a StartMarkerBlockEntity,
 * whose stored core position is the preferred route to the arena; the registry's START marker
 * index is the fallback.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.marker.blockentity.StartMarkerBlockEntity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class StartMarkerBlock extends AbstractMarkerBlock implements EntityBlock {
    public StartMarkerBlock() {
        super(MarkerType.START);
    }

    /**
     * Supplies a fresh StartMarkerBlockEntity for the given position and state.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(final BlockPos pos, final BlockState state) {
        return new StartMarkerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand,
                                 final BlockHitResult hitResult) {
        // Only a ServerLevel with a ServerPlayer proceeds; other cases return m_19078_ of the
        // level's f_46443_ flag and do nothing else.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        Optional<ArenaDefinition> arenaDefinitionOptional = resolveArenaDefinition(serverLevel, pos);
        // Without an arena the use fails and the player gets the start_marker_unlinked_to_arena
        // text.
        if (arenaDefinitionOptional.isEmpty()) {
            serverPlayer.m_5661_(Component.m_237113_("start_marker_unlinked_to_arena"), true);
            return InteractionResult.FAIL;
        }

        return ArenaStartService.handleStartOrQueue(serverLevel, serverPlayer, arenaDefinitionOptional.get());
    }

    private static Optional<ArenaDefinition> resolveArenaDefinition(final ServerLevel level, final BlockPos startMarkerPos) {
        BlockEntity markerEntity = level.m_7702_(startMarkerPos);
        if (markerEntity instanceof StartMarkerBlockEntity startMarker && startMarker.corePos().isPresent()) {
            BlockPos corePos = startMarker.corePos().get();
            // The arena is rebuilt from the core before the lookup, so the start request sees the
            // core's current markers; if that yields no arena, the position-based lookup below
            // still runs.
            ArenaRegistryService.upsertFromCore(level, corePos);
            Optional<ArenaDefinition> fromCore = ArenaRegistryService.findByCorePos(level, corePos);
            if (fromCore.isPresent()) {
                return fromCore;
            }
        }

        // Fall back to arenas that register the marker position itself.
        return ArenaRegistryService.findByMarker(level, MarkerType.START, startMarkerPos);
    }
}
