// Stand-in for Minecraft's ItemEntity: an item stack dropped in the level.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;
    public int pickupDelay;

    public ItemEntity(EntityType<ItemEntity> type, Level level) {
        super(type, level);
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.stack = stack;
    }

    /** Once the pickup delay is over, a player within 1.5 blocks who is not a spectator picks the stack up. */
    @Override
    public void tick() {
        // No age is kept, so unlike Minecraft, which removes a dropped item after 6000 ticks,
        // these items never despawn.
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        if (level == null || stack.m_41619_()) {
            return;
        }
        for (Entity entity : level.entities()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved() && player.f_8941_.m_9290_() != GameType.SPECTATOR
                    && player.m_20182_().m_82557_(m_20182_()) <= 2.25D) {
                player.m_150109_().m_36054_(stack);
                if (stack.m_41619_()) {
                    m_146870_();
                    return;
                }
            }
        }
    }

    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }
    public ItemStack m_32055_() {
        return stack;
    }
}
