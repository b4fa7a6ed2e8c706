/*
 * Marker block for the zone centre. Each placement gets a ZoneCenterMarkerBlockEntity, which ticks
 * through ZoneCenterMarkerBlockEntity.serverTick only when f_46443_ is false. Using the block as a
 * ServerPlayer opens a ZoneCenterControlMenu bound to that same entity. The values passed to the
 * superclass tie the block to MarkerType.ZONE_CENTER and BeaconAssemblyPart.ZONE_CENTER.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;
import com.dorlanex.battleroyaleexpress.registry.BREBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class ZoneCenterMarkerBlock extends BeaconAssemblyMarkerBlock implements EntityBlock {
    public ZoneCenterMarkerBlock() {
        super(MarkerType.ZONE_CENTER, BeaconAssemblyPart.ZONE_CENTER);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ZoneCenterMarkerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null here keeps serverTick, which casts the level to ServerLevel, from being
        // scheduled whenever f_46443_ is true.
        if (level.f_46443_) {
            return null;
        }
        // The type check makes the later cast of blockEntity to ZoneCenterMarkerBlockEntity hold;
        // any other block entity type gets no ticker at all.
        if (type != BREBlockEntities.ZONE_CENTER_MARKER.get()) {
            return null;
        }
        return (tickerLevel, tickerPos, tickerState, blockEntity) ->
                ZoneCenterMarkerBlockEntity.serverTick((ServerLevel) tickerLevel, tickerPos, tickerState, (ZoneCenterMarkerBlockEntity) blockEntity);
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // Non-server players, or a level with f_46443_ set, stop here with m_19078_ given that
        // flag; only the ServerPlayer path on the other side can open a screen.
        if (!(player instanceof ServerPlayer serverPlayer) || level.f_46443_) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // If the entity at pos is missing or of another class, the use fails without opening
        // anything.
        if (!(level.m_7702_(pos) instanceof ZoneCenterMarkerBlockEntity zoneCenter)) {
            return InteractionResult.FAIL;
        }

        // The menu factory captures this zoneCenter instance, so the opened menu works on this
        // marker's entity, and pos is sent as extra screen data for the client side of the menu.
        NetworkHooks.openScreen(
                serverPlayer,
                new SimpleMenuProvider(
                        (containerId, playerInventory, playerEntity) -> new ZoneCenterControlMenu(containerId, playerInventory, zoneCenter),
                        Component.m_237113_("Battle Zone Control")
                ),
                pos
        );
        return InteractionResult.CONSUME;
    }
}
