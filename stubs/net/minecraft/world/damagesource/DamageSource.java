// Stand-in for Minecraft's DamageSource: a damage type and the entity responsible, if any.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<?> type;
    private final Entity attacker;

    public DamageSource(ResourceKey<?> type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public Entity m_7639_() {
        return attacker;
    }

    public boolean m_276093_(ResourceKey<?> damageType) {
        return type.equals(damageType);
    }

    @Override
    public String toString() {
        return type.m_135782_().toString();
    }
}
