/*
 * Reads the spawn eggs stored in an arena's bot roster markers and turns them into bot templates,
 * each tagged with a melee or ranged profile. Only entity types in the monster category are
 * accepted, and a fixed set of ids counts as ranged. collectTemplates walks every roster marker
 * position, loads its chunk, and reads the marker's block entity. It tallies invalid markers and
 * entries along the way and returns them with the templates.
 */
package com.dorlanex.battleroyaleexpress.bot;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BotRosterMarkerBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class BotRosterService {

    /**
     * Entity ids treated as ranged attackers; any other monster type falls back to melee.
     */
    private static final Set<ResourceLocation> RANGED_TYPES = Set.of(
            id("minecraft:skeleton"),
            id("minecraft:stray"),
            id("minecraft:pillager"),
            id("minecraft:witch"),
            id("minecraft:evoker"));

    private BotRosterService() {
    }

    /**
     * Returns empty for ids missing from the entity registry or not in the monster category, so
     * passive or ambient mobs never become bots.
     */
    public static Optional<BotProfile> profileForEntityTypeId(ResourceLocation entityTypeId) {
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(entityTypeId);
        if (entityType == null) {
            return Optional.empty();
        }
        if (entityType.m_20674_() != MobCategory.MONSTER) {
            return Optional.empty();
        }
        if (RANGED_TYPES.contains(entityTypeId)) {
            return Optional.of(BotProfile.RANGED);
        }
        return Optional.of(BotProfile.MELEE);
    }

    /**
     * When an arena has no roster markers, the result has no templates and every counter is zero.
     */
    public static RosterResult collectTemplates(ServerLevel level, ArenaDefinition arenaDefinition) {
        List<BlockPos> rosterMarkerPositions = arenaDefinition.markers().getOrDefault(MarkerType.BOT_ROSTER, List.of());
        List<BotTemplate> templates = new ArrayList<>();
        int processedMarkers = 0;
        int invalidMarkers = 0;
        int invalidRosterEntries = 0;
        int skippedMissingChunks = 0;
        int configuredBotTarget = 0;
        int configuredEntries = 0;

        for (BlockPos markerPos : rosterMarkerPositions) {
            processedMarkers++;
            // The chunk is requested before the block entity read, so markers in chunks that are
            // not yet loaded can still be found.
            ensureChunkLoaded(level, markerPos);

            BlockEntity blockEntity = level.m_7702_(markerPos);
            // A position whose block entity is missing or of another kind counts as an invalid
            // marker, and its stacks are not read.
            if (!(blockEntity instanceof BotRosterMarkerBlockEntity rosterMarker)) {
                invalidMarkers++;
                continue;
            }

            // With several markers, the largest bot target among them is kept, not their sum.
            configuredBotTarget = Math.max(configuredBotTarget, rosterMarker.botTargetCount());
            for (ItemStack stack : rosterMarker.stackSnapshot()) {
                // Empty slots are skipped before counting, so configuredEntries covers only
                // occupied slots.
                if (stack.m_41619_()) {
                    continue;
                }
                configuredEntries++;

                if (!(stack.m_41720_() instanceof SpawnEggItem spawnEggItem)) {
                    invalidRosterEntries++;
                    continue;
                }

                // The entity type is resolved from the egg together with the stack's tag, so an
                // egg whose tag names a different mob yields that mob.
                EntityType<?> entityType = spawnEggItem.m_43228_(stack.m_41783_());
                ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
                if (entityTypeId == null) {
                    invalidRosterEntries++;
                    continue;
                }

                Optional<BotProfile> profile = profileForEntityTypeId(entityTypeId);
                if (profile.isEmpty()) {
                    invalidRosterEntries++;
                    continue;
                }

                // Each occupied slot gives one template of weight 1, whatever the stack's item
                // count.
                templates.add(new BotTemplate(entityType, entityTypeId, 1, markerPos, profile.get()));
            }
        }

        return new RosterResult(
                List.copyOf(templates),
                processedMarkers,
                invalidMarkers,
                invalidRosterEntries,
                skippedMissingChunks,
                configuredBotTarget,
                configuredEntries);
    }

    private static ResourceLocation id(String value) {
        // requireNonNull makes class initialisation fail if a listed id cannot be parsed.
        return Objects.requireNonNull(ResourceLocation.m_135820_(value));
    }

    private static void ensureChunkLoaded(ServerLevel level, BlockPos pos) {
        // Shifting by 4 floors block coordinates to chunk coordinates, so x = 35 gives 2 and x =
        // -1 gives -1.
        level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public record RosterResult(
            List<BotTemplate> templates,
            int processedMarkers,
            int invalidMarkers,
            int invalidRosterEntries,
            int skippedMissingChunks,
            int configuredBotTarget,
            int configuredEntries) {
    }
}
