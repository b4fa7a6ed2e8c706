// Stand-in for Minecraft's Mob: a walking mob whose AI heads for its navigation target and hits its attack target.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Mob extends LivingEntity {
    private static final double STEP = 0.25D;
    private static final int ATTACK_INTERVAL = 20;
    private static final float ATTACK_DAMAGE = 3.0F;

    public int f_19797_;
    private boolean noAi;
    private boolean invulnerable;
    public boolean persistent;
    private LivingEntity target;
    private int lastAttackTick = -ATTACK_INTERVAL;
    private final Mob.Navigation navigation = new Mob.Navigation();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        f_19797_++;
        if (noAi || !m_6084_()) {
            return;
        }
        Vec3 goal = navigation.goal(this);
        if (goal != null) {
            walkToward(goal);
        }
        double reach = type.attackReach();
        if (target != null && target.m_6084_() && target.level == level && reach > 0.0D
                && m_20280_(target) <= reach * reach && f_19797_ - lastAttackTick >= ATTACK_INTERVAL) {
            lastAttackTick = f_19797_;
            target.m_6469_(((ServerLevel) level).m_269111_().mobAttack(this), ATTACK_DAMAGE);
        }
    }

    private void walkToward(Vec3 goal) {
        double dx = goal.f_82479_ - x;
        double dy = goal.f_82480_ - y;
        double dz = goal.f_82481_ - z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= STEP) {
            setPos(goal.f_82479_, goal.f_82480_, goal.f_82481_);
            if (navigation.entity == null) {
                navigation.m_26573_();
            }
            return;
        }
        double scale = STEP / distance;
        setPos(x + dx * scale, y + dy * scale, z + dz * scale);
        yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    @Override
    protected boolean ignoresDamage(DamageSource source) {
        return invulnerable;
    }

    @Override
    protected void die(DamageSource source) {
        // Minecraft keeps a dead mob for a 20-tick death animation before dropping experience and
        // removing it; this stub drops a fixed 5-point orb and removes the mob at once.
        super.die(source);
        if (level != null && !removed) {
            level.addEntity(new ExperienceOrb(level, x, y, z, 5));
        }
        m_146870_();
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }
    public boolean m_21525_() {
        return noAi;
    }
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }
    public void m_21530_() {
        persistent = true;
    }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    /**
     * The spawn data comes back untouched; none of the random setup Minecraft's finalizeSpawn
     * applies, such as handedness or a follow-range bonus, happens here.
     */
    public Object m_6518_(ServerLevel level, ServerLevel.Difficulty difficulty, MobSpawnType reason, Object spawnData, CompoundTag dataTag) {
        return spawnData;
    }
    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }
    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }
    /**
     * Only the same level and not being removed are checked; Minecraft also traces a line through
     * blocks.
     */
    public boolean m_142582_(Entity other) {
        return other != null && other.level == level && !other.isRemoved();
    }
    public LivingEntity m_5448_() {
        return target;
    }
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }
    public Mob.Navigation m_21573_() {
        return navigation;
    }

    /** Straight-line navigation: a point or an entity to walk toward. */
    public static class Navigation {
        private Vec3 point;
        private Entity entity;

        Vec3 goal(Mob mob) {
            if (entity != null) {
                if (!entity.m_6084_() || entity.level != mob.level) {
                    entity = null;
                    return null;
                }
                // Stop short of the followed entity instead of walking into it.
                return mob.m_20280_(entity) <= 1.0D ? null : entity.m_20182_();
            }
            return point;
        }

        /**
         * The speed is ignored and this always succeeds, while Minecraft's navigation returns
         * false when it finds no path.
         */
        public boolean m_26519_(double x, double y, double z, double speed) {
            point = new Vec3(x, y, z);
            entity = null;
            return true;
        }
        public boolean m_5624_(Entity target, double speed) {
            if (target == null) {
                return false;
            }
            entity = target;
            point = null;
            return true;
        }
        public void m_26573_() {
            point = null;
            entity = null;
        }
    }
}
