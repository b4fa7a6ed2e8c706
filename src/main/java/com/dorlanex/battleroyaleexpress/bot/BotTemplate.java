/*
 * Describes one bot that can be spawned: its entity type and id, a selection weight, the roster
 * marker it came from, and its combat profile.
 */
package com.dorlanex.battleroyaleexpress.bot;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public record BotTemplate(
        EntityType<?> entityType,
        ResourceLocation entityTypeId,
        int weight,
        BlockPos sourceMarkerPos,
        BotProfile profile) {

    public BotTemplate {
        // Weights below 1 are raised to 1, and the marker position is stored as an immutable copy.
        weight = Math.max(1, weight);
        sourceMarkerPos = sourceMarkerPos.m_7949_();
    }
}
