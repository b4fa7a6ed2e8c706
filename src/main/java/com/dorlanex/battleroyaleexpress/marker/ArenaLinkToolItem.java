/*
 * Server-side tool item that links placed marker blocks to a chosen BattleRoyaleCore. Using it on
 * a core stores that core's packed position and dimension id in the stack's tag. Using it on a
 * non-CORE marker reads that selection back, revalidates the core, calls linkMarker on it and, for
 * an ArenaLinkedBlockEntity, stores the link on the marker too. Each successful selection or link
 * refreshes the arena through ArenaRegistryService.upsertFromCore. Both paths refuse the action
 * while the match runtime locks the arena or when canEdit denies the player.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ArenaLinkedBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ArenaLinkToolItem extends Item {
    /**
     * These keys keep the selection across uses as a packed long position and the dimension's
     * location string; readSelectedCore needs both.
     */
    private static final String TAG_SELECTED_CORE_POS = "SelectedCorePos";
    private static final String TAG_SELECTED_CORE_DIMENSION = "SelectedCoreDimension";

    public ArenaLinkToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The selection is cleared only when level.f_46443_ is false and m_6144_() holds on the
        // player; otherwise the default use behaviour runs.
        if (!level.f_46443_ && player.m_6144_()) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128473_(TAG_SELECTED_CORE_POS);
            tag.m_128473_(TAG_SELECTED_CORE_DIMENSION);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_5661_(Component.m_237113_("ArenaLinkTool: selected core cleared"), true);
            }
            return InteractionResultHolder.m_19090_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            // Outside a ServerLevel, m_19078_ is returned with the level's f_46443_ flag, and no
            // selection or linking happens.
            return InteractionResult.m_19078_(context.m_43725_().f_46443_);
        }
        if (!(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.m_19078_(context.m_43725_().f_46443_);
        }

        BlockPos clickedPos = context.m_8083_();
        BlockEntity clickedBlockEntity = level.m_7702_(clickedPos);
        ItemStack stack = context.m_43722_();

        // Clicking a core always selects it, overwriting any previous selection on the stack.
        if (clickedBlockEntity instanceof BattleRoyaleCoreBlockEntity clickedCore) {
            // The lock check comes before the permission check, so a locked arena reports the lock
            // message even to players who could edit it.
            if (MatchRuntimeService.forServer(level.m_7654_()).isArenaLocked(clickedCore.arenaId())) {
                player.m_5661_(Component.m_237113_("arena_link_tool_locked_during_match"), true);
                return InteractionResult.FAIL;
            }
            if (!clickedCore.canEdit(player)) {
                player.m_5661_(Component.m_237113_("You are not allowed to edit this arena core"), true);
                return InteractionResult.FAIL;
            }
            CompoundTag tag = stack.m_41784_();
            // The position is stored as m_121878_'s long and restored with BlockPos.m_122022_ in
            // readSelectedCore, so the two must stay paired.
            tag.m_128356_(TAG_SELECTED_CORE_POS, clickedPos.m_121878_());
            tag.m_128359_(TAG_SELECTED_CORE_DIMENSION, level.m_46472_().m_135782_().toString());
            // The registry is refreshed at selection time, before any marker is linked to this
            // core.
            ArenaRegistryService.upsertFromCore(level, clickedPos);
            player.m_5661_(Component.m_237113_("ArenaLinkTool: core selected at " + clickedPos.m_123344_()), true);
            return InteractionResult.CONSUME;
        }

        BlockState clickedState = level.m_8055_(clickedPos);
        // Non-marker blocks and CORE markers return PASS, so normal item use continues.
        if (!(clickedState.m_60734_() instanceof MarkerBlock markerBlock) || markerBlock.markerType() == MarkerType.CORE) {
            return InteractionResult.PASS;
        }

        Optional<SelectedCore> selectedCoreOptional = readSelectedCore(stack);
        if (selectedCoreOptional.isEmpty()) {
            player.m_5661_(Component.m_237113_("Select a BattleRoyaleCore first"), true);
            return InteractionResult.FAIL;
        }

        SelectedCore selectedCore = selectedCoreOptional.get();
        String currentDimension = level.m_46472_().m_135782_().toString();
        // Dimensions are compared as string ids, so a selection made in one dimension cannot link
        // markers in another, even at the same coordinates.
        if (!currentDimension.equals(selectedCore.dimension())) {
            player.m_5661_(Component.m_237113_("Selected core is in another dimension"), true);
            return InteractionResult.FAIL;
        }
        // The loaded check on the stored position comes before the block entity lookup there.
        if (!level.m_46805_(selectedCore.corePos())) {
            player.m_5661_(Component.m_237113_("Selected core chunk is not loaded"), true);
            return InteractionResult.FAIL;
        }

        BlockEntity selectedCoreEntity = level.m_7702_(selectedCore.corePos());
        // The stored position may now hold another block; the selection stays on the stack, but
        // this use fails.
        if (!(selectedCoreEntity instanceof BattleRoyaleCoreBlockEntity selectedCoreBlockEntity)) {
            player.m_5661_(Component.m_237113_("Selected core is no longer valid"), true);
            return InteractionResult.FAIL;
        }

        // Lock and permission are checked again against the selected core, because that core's
        // arena is the one being edited and its state can differ from selection time.
        if (MatchRuntimeService.forServer(level.m_7654_()).isArenaLocked(selectedCoreBlockEntity.arenaId())) {
            player.m_5661_(Component.m_237113_("arena_link_tool_locked_during_match"), true);
            return InteractionResult.FAIL;
        }
        if (!selectedCoreBlockEntity.canEdit(player)) {
            player.m_5661_(Component.m_237113_("You are not allowed to link markers to this core"), true);
            return InteractionResult.FAIL;
        }

        // The core records the link for every accepted marker; only markers whose block entity is
        // an ArenaLinkedBlockEntity also store the arena id and core position themselves.
        selectedCoreBlockEntity.linkMarker(clickedPos, markerBlock.markerType());
        if (clickedBlockEntity instanceof ArenaLinkedBlockEntity arenaLinked) {
            arenaLinked.setArenaLink(selectedCoreBlockEntity.arenaId(), selectedCore.corePos());
        }
        // The registry is refreshed from the selected core after the link is recorded.
        ArenaRegistryService.upsertFromCore(level, selectedCore.corePos());
        player.m_5661_(Component.m_237113_("Linked " + markerBlock.markerType().id() + " -> core " + selectedCoreBlockEntity.arenaName()), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Returns empty unless m_128441_ confirms both keys; a stack holding only one of them counts
     * as having no selection.
     */
    private static Optional<SelectedCore> readSelectedCore(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_SELECTED_CORE_POS) || !tag.m_128441_(TAG_SELECTED_CORE_DIMENSION)) {
            return Optional.empty();
        }
        return Optional.of(new SelectedCore(
                BlockPos.m_122022_(tag.m_128454_(TAG_SELECTED_CORE_POS)),
                tag.m_128461_(TAG_SELECTED_CORE_DIMENSION)));
    }

    /**
     * Selection read back from the stack: the core position and its dimension id string.
     */
    private record SelectedCore(BlockPos corePos, String dimension) {
    }
}
