/*
 * Records the parts of a player's state that a match replaces: the inventory and active effects as
 * NBT lists, plus the selected slot and a set of experience and food numbers. capture reads them
 * from a player, save and load turn them into one compound and back under matching keys, and
 * restoreTo writes them onto a player. The fields are final, so a snapshot never changes after it
 * is built.
 */
package com.dorlanex.battleroyaleexpress.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodData;

public final class InventorySnapshot {
    /**
     * Inventory contents as written out at capture time. load reads this back as a list of
     * compounds.
     */
    private final ListTag inventoryTag;
    private final int selectedHotbarSlot;
    private final int experienceLevel;
    private final float experienceProgress;
    private final int totalExperience;
    private final int foodLevel;
    private final float saturationLevel;
    private final float exhaustionLevel;
    private final ListTag activeEffectsTag;

    private InventorySnapshot(ListTag inventoryTag,
                              int selectedHotbarSlot,
                              int experienceLevel,
                              float experienceProgress,
                              int totalExperience,
                              int foodLevel,
                              float saturationLevel,
                              float exhaustionLevel,
                              ListTag activeEffectsTag) {
        this.inventoryTag = inventoryTag;
        this.selectedHotbarSlot = selectedHotbarSlot;
        this.experienceLevel = experienceLevel;
        this.experienceProgress = experienceProgress;
        this.totalExperience = totalExperience;
        this.foodLevel = foodLevel;
        this.saturationLevel = saturationLevel;
        this.exhaustionLevel = exhaustionLevel;
        this.activeEffectsTag = activeEffectsTag;
    }

    public static InventorySnapshot capture(ServerPlayer player) {
        // Inventory and effects are kept as tags rather than live objects, which lets save store
        // them directly and restoreTo rebuild them.
        ListTag inventoryTag = player.m_150109_().m_36026_(new ListTag());
        ListTag activeEffectsTag = new ListTag();
        for (MobEffectInstance effectInstance : player.m_21220_()) {
            activeEffectsTag.add(effectInstance.m_19555_(new CompoundTag()));
        }
        FoodData foodData = player.m_36324_();
        return new InventorySnapshot(
                inventoryTag,
                player.m_150109_().f_35977_,
                player.f_36078_,
                player.f_36080_,
                player.f_36079_,
                foodData.m_38702_(),
                foodData.m_38722_(),
                foodData.m_150380_(),
                activeEffectsTag
        );
    }

    /**
     * Everything the snapshot holds, under one key each, for load to read back.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Each key here must match the one load reads. If only one side is renamed, kept
        // isolations come back without that value.
        tag.m_128365_("Inventory", inventoryTag);
        tag.m_128405_("SelectedSlot", selectedHotbarSlot);
        tag.m_128405_("XpLevel", experienceLevel);
        tag.m_128350_("XpProgress", experienceProgress);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128405_("FoodLevel", foodLevel);
        tag.m_128350_("Saturation", saturationLevel);
        tag.m_128350_("Exhaustion", exhaustionLevel);
        tag.m_128365_("ActiveEffects", activeEffectsTag);
        return tag;
    }

    /**
     * Reads a compound written by save, including one the isolation service kept in a player's
     * data.
     */
    public static InventorySnapshot load(CompoundTag tag) {
        // 10 = compound tag type
        return new InventorySnapshot(
                tag.m_128437_("Inventory", 10),
                tag.m_128451_("SelectedSlot"),
                tag.m_128451_("XpLevel"),
                tag.m_128457_("XpProgress"),
                tag.m_128451_("XpTotal"),
                tag.m_128451_("FoodLevel"),
                tag.m_128457_("Saturation"),
                tag.m_128457_("Exhaustion"),
                tag.m_128437_("ActiveEffects", 10)
        );
    }

    /**
     * Applies every stored value to the given player. The snapshot itself is not modified, so the
     * same snapshot could be applied again.
     */
    public void restoreTo(ServerPlayer player) {
        player.m_150109_().m_36035_(inventoryTag);
        player.m_150109_().f_35977_ = selectedHotbarSlot;
        player.f_36078_ = experienceLevel;
        player.f_36080_ = experienceProgress;
        player.f_36079_ = totalExperience;
        FoodData foodData = player.m_36324_();
        foodData.m_38705_(foodLevel);
        foodData.m_38717_(saturationLevel);
        foodData.m_150378_(exhaustionLevel);
        player.m_21219_();
        List<MobEffectInstance> effects = new ArrayList<>();
        // Entries that are not compounds, or that do not parse into an effect, are skipped instead
        // of failing the whole restore.
        for (Tag rawTag : activeEffectsTag) {
            if (rawTag instanceof CompoundTag effectTag) {
                MobEffectInstance effectInstance = MobEffectInstance.m_19560_(effectTag);
                if (effectInstance != null) {
                    effects.add(effectInstance);
                }
            }
        }
        for (MobEffectInstance effect : effects) {
            player.m_7292_(effect);
        }
        player.f_36095_.m_38946_();
    }
}
