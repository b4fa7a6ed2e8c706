/*
 * When used on the server, finds the arena definition this lobby marker belongs to and starts or
 * queues that arena. The registry is first refreshed from the marker's linked core; if no
 * definition turns up, the marker is auto-linked to a nearby core and the lookup is repeated. With
 * a definition, the player sees the arena name and validation state plus a controls hint, and the
 * interaction result comes from ArenaStartService.handleStartOrQueue; without one, the use fails
 * with a message.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class LobbyMarkerBlock extends AbstractMarkerBlock {
    public LobbyMarkerBlock() {
        super(MarkerType.LOBBY);
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hitResult) {
        // Client-side calls and players that are not ServerPlayer return early.
        if (!(player instanceof ServerPlayer serverPlayer) || level.f_46443_) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (level instanceof ServerLevel serverLevel) {
            // Rebuilds the registry entry from the linked core, if there is one, before the marker
            // is looked up.
            ArenaRegistryService.findLinkedCorePos(serverLevel, pos)
                    .ifPresent(corePos -> ArenaRegistryService.upsertFromCore(serverLevel, corePos));
            Optional<ArenaDefinition> definitionOptional =
                    ArenaRegistryService.findByMarker(serverLevel, MarkerType.LOBBY, pos);
            // Auto-linking may do nothing, for example when no editable core is within range, so
            // the second lookup can still come back empty.
            if (definitionOptional.isEmpty()) {
                MarkerAutoLinkService.tryAutoLinkPlacedMarker(serverLevel, pos, MarkerType.LOBBY, serverLevel.m_7702_(pos), serverPlayer);
                ArenaRegistryService.findLinkedCorePos(serverLevel, pos)
                        .ifPresent(corePos -> ArenaRegistryService.upsertFromCore(serverLevel, corePos));
                definitionOptional = ArenaRegistryService.findByMarker(serverLevel, MarkerType.LOBBY, pos);
            }
            if (definitionOptional.isEmpty()) {
                serverPlayer.m_5661_(Component.m_237113_("lobby_arena_definition_unavailable"), false);
                return InteractionResult.FAIL;
            }

            ArenaDefinition definition = definitionOptional.get();
            serverPlayer.m_5661_(
                    Component.m_237113_(
                            "Lobby " + definition.arenaName() + " | state=" + definition.validationState().name()
                    ),
                    false
            );
            ArenaStartService.sendLobbyControlsHint(serverPlayer);
            // Whatever the start service returns becomes this block's interaction result.
            return ArenaStartService.handleStartOrQueue(serverLevel, serverPlayer, definition);
        }
        // Reached only when the level is not a ServerLevel.
        return InteractionResult.CONSUME;
    }
}
