/*
 * Runs the core block of an arena's beacon assembly. On the server, when a player places it, the
 * core records that player as owner and stacks a zone-center marker one block above it and a
 * bot-roster marker two blocks above it, linking both to the core's arena id. It then hands out
 * the remaining pre-linked marker items and registers the arena. When a player uses the core, the
 * registry entry is refreshed, marker items the definition reports as missing are re-granted, and
 * a status line is shown. Every marker link carries the core's arena id and the core's own
 * position.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ArenaLinkedBlockEntity;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.registry.BREBlocks;
import com.dorlanex.battleroyaleexpress.registry.BREItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Part and marker type are both CORE, so outline and collision come from the CORE shape and turn
 * with the facing.
 */
public final class BattleRoyaleCoreBlock extends BeaconAssemblyMarkerBlock implements EntityBlock {
    public BattleRoyaleCoreBlock() {
        super(MarkerType.CORE, BeaconAssemblyPart.CORE);
    }

    /**
     * Each core holds its own BattleRoyaleCoreBlockEntity, and both handlers below do nothing
     * useful unless they find that exact type at the core's position.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BattleRoyaleCoreBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // On the client, or with no Player placer, only the parent behavior runs: no owner, no
        // markers, no registry entry.
        if (!(level instanceof ServerLevel serverLevel) || !(placer instanceof Player player)) {
            return;
        }
        if (serverLevel.m_7702_(pos) instanceof BattleRoyaleCoreBlockEntity core) {
            core.setOwnerIfAbsent(player.m_20148_());
            // A placer that is not a ServerPlayer is passed as null, so markers are still placed
            // and linked but no kit or chat message goes out.
            autoPlaceDefaultMarkers(serverLevel, core, state, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
            // The upsert runs last, after the auto-placed markers have been linked to the core.
            ArenaRegistryService.upsertFromCore(serverLevel, pos);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The client returns early, so all registry and kit work happens on the server only.
        if (!(player instanceof ServerPlayer serverPlayer) || level.f_46443_) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.CONSUME;
        }
        // FAIL when the block entity is missing or of another type, for example while the position
        // is being rebuilt.
        if (!(level.m_7702_(pos) instanceof BattleRoyaleCoreBlockEntity core)) {
            return InteractionResult.FAIL;
        }
        // The upsert comes before the lookup so that the definition reflects the markers as they
        // stand now; an empty lookup after it means the registry did not accept the core.
        ArenaRegistryService.upsertFromCore(serverLevel, pos);
        Optional<ArenaDefinition> definitionOptional = ArenaRegistryService.findByCorePos(serverLevel, pos);
        if (definitionOptional.isEmpty()) {
            serverPlayer.m_5661_(Component.m_237113_("core_arena_definition_unavailable"), false);
            return InteractionResult.FAIL;
        }
        ArenaDefinition definition = definitionOptional.get();
        // Items are topped up before the status line, so the player sees the top-up message first.
        grantMissingZoneKitIfNeeded(serverPlayer, core, definition);
        // With three linked markers the line reads like "Core <name> | state=<STATE> | linked=3".
        serverPlayer.m_5661_(
            Component.m_237113_("Core " + core.arenaName()
                + " | state=" + definition.validationState().name()
                + " | linked=" + core.linkedMarkerCount()),
            false
        );
        ArenaStartService.sendCoreControlsHint(serverPlayer);
        return InteractionResult.CONSUME;
    }

    /**
     * This is the fallback kit when either auto-placement fails: one item each for zone center,
     * lobby, exit and bot roster, each linked to this core's arena id and position. Zone center
     * and bot roster are included even when one of them was placed.
     */
    private static void grantPreLinkedZoneKit(ServerPlayer player, BattleRoyaleCoreBlockEntity core) {
        List<ItemStack> kit = new ArrayList<>();
        kit.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
            BREItems.ZONE_CENTER_MARKER.get(),
            MarkerType.ZONE_CENTER,
            core.arenaId(),
            core.m_58899_(),
            1
        ));
        kit.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
            BREItems.LOBBY_MARKER.get(),
            MarkerType.LOBBY,
            core.arenaId(),
            core.m_58899_(),
            1
        ));
        kit.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
            BREItems.EXIT_MARKER.get(),
            MarkerType.EXIT,
            core.arenaId(),
            core.m_58899_(),
            1
        ));
        kit.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
            BREItems.BOT_ROSTER_MARKER.get(),
            MarkerType.BOT_ROSTER,
            core.arenaId(),
            core.m_58899_(),
            1
        ));

        // Both branches increment, so whether a stack goes into the inventory or through m_36176_,
        // granted ends at the kit size of 4.
        int granted = 0;
        for (ItemStack stack : kit) {
            if (player.m_150109_().m_36054_(stack)) {
                granted++;
            } else {
                player.m_36176_(stack, false);
                granted++;
            }
        }
        player.m_5661_(
            Component.m_237113_("core_kit_granted linked_blocks=" + granted + " arena=" + core.arenaId()),
            false
        );
    }

    /**
     * Used when both stacked markers linked, so only lobby and exit still have to be placed by
     * hand.
     */
    private static void grantLobbyExitKit(ServerPlayer player, BattleRoyaleCoreBlockEntity core) {
        List<ItemStack> kit = new ArrayList<>();
        kit.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
            BREItems.LOBBY_MARKER.get(),
            MarkerType.LOBBY,
            core.arenaId(),
            core.m_58899_(),
            1
        ));
        kit.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
            BREItems.EXIT_MARKER.get(),
            MarkerType.EXIT,
            core.arenaId(),
            core.m_58899_(),
            1
        ));

        int granted = 0;
        for (ItemStack stack : kit) {
            if (player.m_150109_().m_36054_(stack)) {
                granted++;
            } else {
                player.m_36176_(stack, false);
                granted++;
            }
        }
        // granted is always 2 here, because both branches of the loop count.
        if (granted > 0) {
            player.m_5661_(
                Component.m_237113_("core_kit_granted linked_blocks=" + granted + " kit=lobby_exit arena=" + core.arenaId()),
                false
            );
        }
    }

    /**
     * Zone center goes at core+1 and bot roster at core+2, both turned to the core's facing.
     * Placement runs before the null-player check, so links exist even when nobody can be told
     * about them.
     */
    private static void autoPlaceDefaultMarkers(
        ServerLevel level,
        BattleRoyaleCoreBlockEntity core,
        BlockState coreState,
        @Nullable ServerPlayer player
    ) {
        BlockPos corePos = core.m_58899_();
        Direction facing = resolveFacing(coreState);
        PlacementResult zoneResult = ensureMarkerPlacedAndLinked(level, core, facing, corePos.m_6630_(1), BREBlocks.ZONE_CENTER_MARKER.get(), MarkerType.ZONE_CENTER);
        PlacementResult rosterResult = ensureMarkerPlacedAndLinked(level, core, facing, corePos.m_6630_(2), BREBlocks.BOT_ROSTER_MARKER.get(), MarkerType.BOT_ROSTER);

        if (player == null) {
            return;
        }
        // Linked covers both a fresh placement and an existing marker that was re-linked.
        if (zoneResult.linked() && rosterResult.linked()) {
            grantLobbyExitKit(player, core);
            player.m_5661_(
                Component.m_237113_("core_autoplace_ok zone_center=stacked bot_roster=stacked"),
                false
            );
            return;
        }

        if (!zoneResult.linked()) {
            player.m_5661_(Component.m_237113_("core_autoplace_failed_zone_center_pos_occupied"), false);
        }
        if (!rosterResult.linked()) {
            player.m_5661_(Component.m_237113_("core_autoplace_failed_bot_roster_pos_occupied"), false);
        }
        // After any failure the player gets the full four-item kit, so they can place the missing
        // markers by hand.
        grantPreLinkedZoneKit(player, core);
    }

    /**
     * Returns linkedExisting, placedAndLinked or failed. Calling it again on a position that
     * already holds the same marker only re-faces and re-links it, so a newly placed core takes
     * over markers left in its stack.
     */
    private static PlacementResult ensureMarkerPlacedAndLinked(
        ServerLevel level,
        BattleRoyaleCoreBlockEntity core,
        Direction facing,
        BlockPos targetPos,
        Block markerBlock,
        MarkerType markerType
    ) {
        BlockEntity existing = level.m_7702_(targetPos);
        // Both checks are needed: a linked block entity of a different marker block at this spot
        // must not be claimed as this marker type.
        if (existing instanceof ArenaLinkedBlockEntity linked && level.m_8055_(targetPos).m_60713_(markerBlock)) {
            syncAssemblyMarkerFacing(level, targetPos, facing);
            linked.setArenaLink(core.arenaId(), core.m_58899_());
            core.linkMarker(targetPos, markerType);
            return PlacementResult.linkedExisting();
        }

        BlockState targetState = level.m_8055_(targetPos);
        // Anything whose state is not replaceable by m_247087_ counts as occupied, and nothing is
        // overwritten.
        if (!targetState.m_247087_()) {
            return PlacementResult.failed();
        }

        level.m_7731_(targetPos, withFacing(markerBlock.m_49966_(), facing), 11);
        // The block entity is read again after m_7731_, because the set block is what creates it.
        BlockEntity markerEntity = level.m_7702_(targetPos);
        if (markerEntity instanceof ArenaLinkedBlockEntity linkedMarker) {
            linkedMarker.setArenaLink(core.arenaId(), core.m_58899_());
            core.linkMarker(targetPos, markerType);
            return PlacementResult.placedAndLinked();
        }
        return PlacementResult.failed();
    }

    /**
     * linked says whether the core now records a marker at the target. placed tells a fresh block
     * from a re-used one.
     */
    private record PlacementResult(boolean linked, boolean placed) {
        private static PlacementResult placedAndLinked() {
            return new PlacementResult(true, true);
        }

        private static PlacementResult linkedExisting() {
            return new PlacementResult(true, false);
        }

        private static PlacementResult failed() {
            return new PlacementResult(false, false);
        }
    }

    /**
     * Block states are shared instances, so an unchanged facing gives back the same object and no
     * write or update happens.
     */
    private static void syncAssemblyMarkerFacing(ServerLevel level, BlockPos markerPos, Direction facing) {
        BlockState markerState = level.m_8055_(markerPos);
        BlockState orientedState = withFacing(markerState, facing);
        if (orientedState != markerState) {
            level.m_7731_(markerPos, orientedState, 11);
        }
    }

    /**
     * Only zone center, lobby and exit can be topped up, keyed on exact validation error strings.
     * For example, errors holding missing_lobby_zone_block and missing_exit_zone_block give a
     * two-item top-up.
     */
    private static void grantMissingZoneKitIfNeeded(ServerPlayer player, BattleRoyaleCoreBlockEntity core, ArenaDefinition definition) {
        List<ItemStack> topUp = new ArrayList<>();
        if (definition.validationErrors().contains("missing_battle_zone_block")) {
            topUp.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
                BREItems.ZONE_CENTER_MARKER.get(),
                MarkerType.ZONE_CENTER,
                core.arenaId(),
                core.m_58899_(),
                1
            ));
        }
        if (definition.validationErrors().contains("missing_lobby_zone_block")) {
            topUp.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
                BREItems.LOBBY_MARKER.get(),
                MarkerType.LOBBY,
                core.arenaId(),
                core.m_58899_(),
                1
            ));
        }
        if (definition.validationErrors().contains("missing_exit_zone_block")) {
            topUp.add(ArenaLinkedMarkerBlockItem.createLinkedStack(
                BREItems.EXIT_MARKER.get(),
                MarkerType.EXIT,
                core.arenaId(),
                core.m_58899_(),
                1
            ));
        }
        // With nothing missing, the method returns quietly and no message is sent.
        if (topUp.isEmpty()) {
            return;
        }

        int granted = 0;
        for (ItemStack stack : topUp) {
            if (player.m_150109_().m_36054_(stack)) {
                granted++;
            } else {
                player.m_36176_(stack, false);
                granted++;
            }
        }
        if (granted > 0) {
            player.m_5661_(
                Component.m_237113_("core_kit_topup linked_blocks=" + granted + " arena=" + core.arenaId()),
                false
            );
        }
    }
}
