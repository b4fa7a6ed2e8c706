/*
 * Marker block for the bot roster that creates a BotRosterMarkerBlockEntity and, when used on the
 * server, opens BotRosterControlMenu for it. Opening is refused with a message while
 * MatchRuntimeService reports the marker's arena as locked. The block position is sent with the
 * screen-open request so the client menu can find the same block entity.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BotRosterMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class BotRosterMarkerBlock extends BeaconAssemblyMarkerBlock implements EntityBlock {
    public BotRosterMarkerBlock() {
        super(MarkerType.BOT_ROSTER, BeaconAssemblyPart.BOT_ROSTER);
    }

    /**
     * Each placed block gets its own roster block entity holding its inventory and bot target.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BotRosterMarkerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hitResult) {
        // Client-side calls, and players that are not ServerPlayer, return early without opening
        // anything.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // FAIL when the block entity at the position is missing or of another type.
        if (!(level.m_7702_(pos) instanceof BotRosterMarkerBlockEntity roster)) {
            return InteractionResult.FAIL;
        }

        // This lock check only stops the screen opening; canConfigure checks again on every button
        // press, so a lock that starts while the menu is open still blocks edits.
        if (roster.arenaId().isPresent()
                && MatchRuntimeService.forServer(serverPlayer.f_8924_).isArenaLocked(roster.arenaId().get())) {
            serverPlayer.m_5661_(Component.m_237113_("bot_roster_locked_during_match"), true);
            return InteractionResult.CONSUME;
        }

        // The menu wraps the server-side roster entity, so its ContainerData reads the live
        // target.
        MenuProvider provider = new SimpleMenuProvider((containerId, playerInventory, menuPlayer) ->
                new BotRosterControlMenu(containerId, playerInventory, roster),
                Component.m_237113_("Bot Roster Control"));
        // pos is written as extra data and read back by BotRosterControlMenu.readClientInit on the
        // client.
        NetworkHooks.openScreen(serverPlayer, provider, pos);
        return InteractionResult.CONSUME;
    }
}
