/*
 * Static helpers that read and write a stack's exportability in its CompoundTag under three keys:
 * a boolean flag, an origin string and an optional match UUID. Writers obtain the tag through
 * m_41784_ and readers through m_41783_, and a null tag counts as no data. Every method returns
 * early, false or empty when m_41619_() holds on the stack.
 */
package com.dorlanex.battleroyaleexpress.loot;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ExportabilityService {
    public static final String TAG_EXPORTABLE = "bre_exportable";
    public static final String TAG_ORIGIN = "bre_origin";
    public static final String TAG_MATCH_ID = "bre_match_id";

    private ExportabilityService() {
    }

    public static void markExportable(ItemStack stack, String origin, UUID matchId) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_EXPORTABLE, true);
        tag.m_128359_(TAG_ORIGIN, origin);
        tag.m_128362_(TAG_MATCH_ID, matchId);
    }

    /**
     * Leaves any TAG_MATCH_ID already present untouched, so a stack can keep an id from an earlier
     * mark.
     */
    public static void markExportable(ItemStack stack, String origin) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(TAG_EXPORTABLE, true);
        tag.m_128359_(TAG_ORIGIN, origin);
    }

    public static boolean isExportable(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        // A null tag and an absent flag both read as not exportable.
        return tag != null && tag.m_128471_(TAG_EXPORTABLE);
    }

    public static void clearExportability(ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }

        tag.m_128473_(TAG_EXPORTABLE);
        tag.m_128473_(TAG_ORIGIN);
        tag.m_128473_(TAG_MATCH_ID);
        // m_41751_(null) is applied only when m_128456_() holds on what remains; any unrelated
        // keys keep the tag in place.
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    public static Optional<UUID> matchId(ItemStack stack) {
        // m_128403_ is checked before reading, so a stack without an id yields empty instead of a
        // read of an absent key.
        if (stack.m_41619_() || stack.m_41783_() == null || !stack.m_41783_().m_128403_(TAG_MATCH_ID)) {
            return Optional.empty();
        }

        return Optional.of(stack.m_41783_().m_128342_(TAG_MATCH_ID));
    }
}
