// Stand-in for the host type net.minecraftforge.event.entity.living.LivingDeathEvent (skeleton).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingDeathEvent {
    public LivingEntity getEntity() {
        return null;
    }
    public DamageSource getSource() {
        return null;
    }
}
