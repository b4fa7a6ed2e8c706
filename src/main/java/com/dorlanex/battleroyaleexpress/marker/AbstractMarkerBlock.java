/*
 * Base block for marker types: it keeps its MarkerType and, when a server player places it, tries
 * to link the new marker to an arena. Linking first tries the binding carried by the placed item
 * stack. It falls back to MarkerAutoLinkService's auto-link only when that attempt returns false.
 * CORE markers, non-server levels and non-player placers skip linking.
 */
package com.dorlanex.battleroyaleexpress.marker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AbstractMarkerBlock extends Block implements MarkerBlock {
    private final MarkerType markerType;

    protected AbstractMarkerBlock(MarkerType markerType) {
        // Default properties come from m_284310_ with 2.0F and 6.0F passed to m_60913_.
        this(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F), markerType);
    }

    protected AbstractMarkerBlock(BlockBehaviour.Properties properties, MarkerType markerType) {
        super(properties);
        this.markerType = markerType;
    }

    @Override
    public MarkerType markerType() {
        return this.markerType;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Super runs first, so base placement handling finishes before any link attempt.
        super.m_6402_(level, pos, state, placer, stack);
        if (this.markerType == MarkerType.CORE) {
            return;
        }
        if (!(level instanceof ServerLevel serverLevel) || !(placer instanceof ServerPlayer player)) {
            return;
        }

        // The block entity at pos is read after super; it is passed as is to both link services,
        // whatever it is.
        BlockEntity markerEntity = serverLevel.m_7702_(pos);
        if (MarkerAutoLinkService.tryLinkPlacedMarkerFromItemBinding(
                serverLevel,
                pos,
                this.markerType,
                markerEntity,
                stack,
                player)) {
            // A successful item-binding link ends here, so auto-link never overrides it.
            return;
        }

        MarkerAutoLinkService.tryAutoLinkPlacedMarker(serverLevel, pos, this.markerType, markerEntity, player);
    }
}
