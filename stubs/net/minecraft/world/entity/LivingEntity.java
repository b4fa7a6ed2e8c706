// Stand-in for Minecraft's LivingEntity: health, absorption and the damage flow through Forge's living events.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    public float maxHealth;
    public float health;
    public float absorption;
    public int remainingFireTicks;
    public Vec3 motion = Vec3.f_82478_;
    private LivingEntity lastHurtBy;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.maxHealth = type == null ? 20.0F : type.maxHealth();
        this.health = this.maxHealth;
    }

    /** True when this entity takes no damage from the source right now. */
    protected boolean ignoresDamage(DamageSource source) {
        return false;
    }

    /** Health reached 0: post LivingDeathEvent; subclasses then remove or respawn. */
    protected void die(DamageSource source) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    @Override
    public boolean m_6084_() {
        return !removed && health > 0.0F;
    }

    public Level m_9236_() {
        return level;
    }
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || level == null || level.f_46443_) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (ignoresDamage(source)) {
            return false;
        }
        // Unlike Minecraft, there is no armour, no LivingHurtEvent and no hurt cooldown here, so
        // every accepted hit lands in full and LivingDamageEvent sees the raw amount.
        if (MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(this, source, amount))) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            lastHurtBy = attacker;
        }
        float left = Math.max(0.0F, amount);
        float absorbed = Math.min(absorption, left);
        absorption -= absorbed;
        left -= absorbed;
        health = Math.max(0.0F, health - left);
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }
    public LivingEntity m_21188_() {
        return lastHurtBy;
    }
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public double m_20185_() {
        return x;
    }
    public double m_20189_() {
        return z;
    }
    public void m_20095_() {
        remainingFireTicks = 0;
    }
    public float f_19789_;
    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }
}
