// Stand-in for the host type net.minecraftforge.event.entity.living.LivingAttackEvent (skeleton).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingAttackEvent {
    public LivingEntity getEntity() {
        return null;
    }
    public DamageSource getSource() {
        return null;
    }
    public void setCanceled(boolean cancel) {
    }
}
