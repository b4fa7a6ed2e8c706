/*
 * Forge event handler that runs after a player crafts something in a CraftingContainer and sets
 * the result's exportability from its ingredients. onItemCrafted only collects the grid slots.
 * applyCraftResultExportability makes the decision, and because it is public, other code can apply
 * the same rule to any ingredient list. The result is marked exportable with origin "craft" only
 * when every counted ingredient is exportable. It carries a match id only when all of them share
 * one; otherwise only the origin is written.
 */
package com.dorlanex.battleroyaleexpress.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CraftingExportabilityEvents {
    private CraftingExportabilityEvents() {
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack crafted = event.getCrafting();
        if (crafted.m_41619_()) {
            return;
        }

        // Only crafting-grid inventories are handled; any other inventory leaves the crafted
        // result untouched.
        if (!(event.getInventory() instanceof CraftingContainer craftingContainer)) {
            return;
        }

        // Each of the m_6643_() slots is added in order, including stacks that m_41619_() flags,
        // because applyCraftResultExportability skips those itself.
        List<ItemStack> ingredients = new ArrayList<>(craftingContainer.m_6643_());
        for (int slot = 0; slot < craftingContainer.m_6643_(); slot++) {
            ingredients.add(craftingContainer.m_8020_(slot));
        }

        applyCraftResultExportability(crafted, ingredients);
    }

    /**
     * Ingredients where m_41619_() holds are skipped, and the first non-exportable one stops the
     * scan and clears the result. A missing id or two different ids make the shared id
     * inconsistent. For example, ingredients with ids A, A and none are marked with origin only,
     * while A, A yields id A.
     */
    public static void applyCraftResultExportability(ItemStack crafted, List<ItemStack> ingredients) {
        if (crafted.m_41619_()) {
            return;
        }

        boolean hasIngredient = false;
        boolean allIngredientsExportable = true;
        UUID sharedMatchId = null;
        boolean sharedMatchIdConsistent = true;

        for (ItemStack ingredient : ingredients) {
            if (ingredient.m_41619_()) {
                continue;
            }

            hasIngredient = true;
            if (!ExportabilityService.isExportable(ingredient)) {
                allIngredientsExportable = false;
                // One non-exportable ingredient decides the outcome, so the rest need not be
                // examined.
                break;
            }

            UUID ingredientMatchId = ExportabilityService.matchId(ingredient).orElse(null);
            if (ingredientMatchId == null) {
                // An ingredient without a match id keeps the result exportable but stops it from
                // inheriting any id.
                sharedMatchIdConsistent = false;
                continue;
            }
            if (sharedMatchId == null) {
                sharedMatchId = ingredientMatchId;
                continue;
            }
            if (!sharedMatchId.equals(ingredientMatchId)) {
                sharedMatchIdConsistent = false;
            }
        }

        // With no counted ingredient, for example when every slot is flagged by m_41619_(), the
        // result is treated the same as having a non-exportable ingredient.
        if (!hasIngredient || !allIngredientsExportable) {
            ExportabilityService.clearExportability(crafted);
            return;
        }

        if (sharedMatchIdConsistent && sharedMatchId != null) {
            ExportabilityService.markExportable(crafted, "craft", sharedMatchId);
        } else {
            // The two-argument form never touches TAG_MATCH_ID, so a match id already present on
            // crafted stays as it was.
            ExportabilityService.markExportable(crafted, "craft");
        }
    }
}
