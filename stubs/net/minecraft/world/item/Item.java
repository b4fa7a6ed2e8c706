// Stand-in for Minecraft's Item: an item type with a max stack size, use hooks and tooltip lines.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    final int maxStackSize;

    public Item(Item.Properties properties) {
        // Only the max stack size is read from the properties; durability, rarity, food and the
        // rest are not modelled.
        this.maxStackSize = properties.maxStackSize;
    }

    public ResourceLocation id() {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // A plain item adds no tooltip lines.
    }

    @Override
    public String toString() {
        return String.valueOf(this.id());
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties() {
        }

        public Item.Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
