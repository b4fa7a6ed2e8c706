// Stand-in for the host type net.minecraftforge.event.entity.living.LivingDamageEvent (skeleton).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingDamageEvent {
    public LivingEntity getEntity() {
        return null;
    }
    public float getAmount() {
        return 0.0F;
    }
    public DamageSource getSource() {
        return null;
    }
    public void setCanceled(boolean cancel) {
    }
}
