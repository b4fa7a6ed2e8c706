/*
 * Block item for marker blocks that can carry an arena binding, stored as a nested compound under
 * BreArenaLink with arena UUID, packed core position and marker type id. createLinkedStack and
 * linkStack write the binding, readLinkTarget parses it and the tooltip displays it. For LOBBY and
 * EXIT items placed by a server player, placement first checks the bound arena's zone rules and
 * fails with a French conflict message. For BeaconAssemblyMarkerBlock items with a binding, the
 * placed state gets a facing resolved from the block at the bound core position.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.arena.ArenaZonePlacementRules;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ArenaLinkedMarkerBlockItem extends BlockItem {
    private static final String TAG_LINK = "BreArenaLink";
    private static final String TAG_ARENA_ID = "ArenaId";
    private static final String TAG_CORE_POS = "CorePos";
    private static final String TAG_MARKER_TYPE = "MarkerType";

    private final MarkerType markerType;

    public ArenaLinkedMarkerBlockItem(Block block, MarkerType markerType, Properties properties) {
        super(block, properties);
        this.markerType = markerType;
    }

    public static ItemStack createLinkedStack(Item item, MarkerType markerType, UUID arenaId, BlockPos corePos, int count) {
        // The count is clamped to at least 1, so a count of 0 or below gives a single item.
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        linkStack(stack, markerType, arenaId, corePos);
        return stack;
    }

    /**
     * A fresh link compound is built and stored under BreArenaLink with m_128365_; all three
     * fields are always written together.
     */
    public static void linkStack(ItemStack stack, MarkerType markerType, UUID arenaId, BlockPos corePos) {
        CompoundTag root = stack.m_41784_();
        CompoundTag link = new CompoundTag();
        link.m_128362_(TAG_ARENA_ID, arenaId);
        link.m_128356_(TAG_CORE_POS, corePos.m_121878_());
        link.m_128359_(TAG_MARKER_TYPE, markerType.id());
        root.m_128365_(TAG_LINK, link);
    }

    public static Optional<LinkTarget> readLinkTarget(ItemStack stack) {
        if (!stack.m_41782_()) {
            return Optional.empty();
        }
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128441_(TAG_LINK)) {
            return Optional.empty();
        }
        CompoundTag link = root.m_128469_(TAG_LINK);
        // Arena id and core position are required; without either, the binding is unreadable.
        if (!link.m_128403_(TAG_ARENA_ID) || !link.m_128441_(TAG_CORE_POS)) {
            return Optional.empty();
        }

        // The marker type id must resolve through MarkerType.fromId; an unknown id makes the whole
        // link unreadable.
        Optional<MarkerType> markerType = MarkerType.fromId(link.m_128461_(TAG_MARKER_TYPE));
        if (markerType.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new LinkTarget(
                link.m_128342_(TAG_ARENA_ID),
                BlockPos.m_122022_(link.m_128454_(TAG_CORE_POS)),
                markerType.get()));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Tooltip lines are added only when the binding parses completely.
        readLinkTarget(stack).ifPresent(link -> {
            tooltip.add(Component.m_237113_("Linked marker: " + link.markerType().id()));
            tooltip.add(Component.m_237113_("Core: " + link.corePos().m_123344_()));
            tooltip.add(Component.m_237113_("Arena: " + link.arenaId()));
        });
    }

    public MarkerType markerType() {
        return this.markerType;
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        // Zone validation runs only for LOBBY or EXIT items used by a ServerPlayer in a
        // ServerLevel; every other case goes straight to the default placement.
        if (isGuardedPlacementType()
                && context.m_43723_() instanceof ServerPlayer serverPlayer
                && context.m_43725_() instanceof ServerLevel serverLevel) {
            Optional<String> placementBlocked = validatePlacementZones(serverLevel, context.m_8083_(), context.m_43722_());
            if (placementBlocked.isPresent()) {
                serverPlayer.m_5661_(Component.m_237113_(placementBlocked.get()), true);
                // A blocked placement returns FAIL before super runs, so the default placement
                // never happens.
                return InteractionResult.FAIL;
            }
        }
        return super.m_40576_(context);
    }

    @Override
    @Nullable
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState baseState = super.m_5965_(context);
        // Only BeaconAssemblyMarkerBlock states are adjusted; a null base state or any other block
        // is returned unchanged.
        if (baseState == null || !(m_40614_() instanceof BeaconAssemblyMarkerBlock)) {
            return baseState;
        }

        Optional<LinkTarget> linkTargetOptional = readLinkTarget(context.m_43722_());
        if (linkTargetOptional.isEmpty() || !(context.m_43725_() instanceof ServerLevel serverLevel)) {
            return baseState;
        }

        LinkTarget linkTarget = linkTargetOptional.get();
        // Chunk coordinates are block x and z shifted right by 4. For example, core x=37, z=-20
        // gives chunk 2, -2, because the arithmetic shift rounds down. m_6325_ is called on that
        // chunk before the core's state is read.
        serverLevel.m_6325_(linkTarget.corePos().m_123341_() >> 4, linkTarget.corePos().m_123343_() >> 4);
        BlockState coreState = serverLevel.m_8055_(linkTarget.corePos());
        // resolveFacing derives the facing from the core block's state, and withFacing applies it
        // to the base state.
        return BeaconAssemblyMarkerBlock.withFacing(baseState, BeaconAssemblyMarkerBlock.resolveFacing(coreState));
    }

    private boolean isGuardedPlacementType() {
        // Only LOBBY and EXIT placements are checked against arena zones.
        return markerType == MarkerType.LOBBY || markerType == MarkerType.EXIT;
    }

    /**
     * Each missing prerequisite returns empty, which allows placement: no binding, a binding for
     * another marker type, an unloaded core chunk, or no arena definition found at the core.
     */
    private Optional<String> validatePlacementZones(ServerLevel level, BlockPos markerPos, ItemStack sourceStack) {
        Optional<LinkTarget> linkTargetOptional = readLinkTarget(sourceStack);
        if (linkTargetOptional.isEmpty()) {
            return Optional.empty();
        }

        LinkTarget linkTarget = linkTargetOptional.get();
        if (linkTarget.markerType() != this.markerType) {
            return Optional.empty();
        }
        if (!level.m_46805_(linkTarget.corePos())) {
            return Optional.empty();
        }

        // The lookup by core position follows an upsert from the same position, so it sees the
        // core's current data.
        ArenaRegistryService.upsertFromCore(level, linkTarget.corePos());
        Optional<ArenaDefinition> definitionOptional = ArenaRegistryService.findByCorePos(level, linkTarget.corePos());
        if (definitionOptional.isEmpty()) {
            return Optional.empty();
        }

        // A conflict found by ArenaZonePlacementRules becomes the message; no conflict gives empty
        // and placement proceeds.
        return ArenaZonePlacementRules.findPlacementConflict(definitionOptional.get(), this.markerType, markerPos)
                .map(this::formatPlacementConflictMessage);
    }

    /**
     * The French message names the placed marker, the overlapped zone and both distances. For
     * example, LOBBY against ZONE_CENTER with minimum 32 and actual 12.5 gives: Placement
     * impossible: Lobby chevauche la zone Battle Royale. Distance minimale=32.0 blocs,
     * actuelle=12.5 blocs.
     */
    private String formatPlacementConflictMessage(ArenaZonePlacementRules.PlacementConflict conflict) {
        return "Placement impossible: "
                + markerLabel(conflict.placedType())
                + " chevauche "
                + markerZoneLabel(conflict.conflictingType())
                + ". Distance minimale="
                + formatDistance(conflict.minimumDistance())
                + " blocs, actuelle="
                + formatDistance(conflict.actualDistance())
                + " blocs.";
    }

    private static String markerLabel(MarkerType type) {
        return switch (type) {
            case LOBBY -> "Lobby";
            case EXIT -> "Exit";
            default -> type.id();
        };
    }

    private static String markerZoneLabel(MarkerType type) {
        return switch (type) {
            case LOBBY -> "la zone Lobby";
            case EXIT -> "la zone Exit";
            case ZONE_CENTER -> "la zone Battle Royale";
            default -> "la zone " + type.id();
        };
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in every server locale; for example 12.34
     * gives 12.3.
     */
    private static String formatDistance(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    public record LinkTarget(UUID arenaId, BlockPos corePos, MarkerType markerType) {
        /**
         * The compact constructor replaces corePos with corePos.m_7949_() for every instance,
         * including those built in readLinkTarget.
         */
        public LinkTarget {
            corePos = corePos.m_7949_();
        }
    }
}
