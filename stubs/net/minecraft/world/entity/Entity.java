// Stand-in for Minecraft's Entity: an id, a UUID, a level, a position and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    public final int id = nextId++;
    public final EntityType<?> type;
    public Level level;
    protected UUID uuid = UUID.randomUUID();
    protected double x;
    protected double y;
    protected double z;
    public float yRot;
    public float xRot;
    protected boolean removed;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** A new server counts entity ids from 1 again, as a fresh process does. */
    public static void resetIds() {
        nextId = 1;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public String typeId() {
        return type == null ? "minecraft:unknown" : type.id().toString();
    }

    /** One tick of this entity; the level calls it once per server tick. */
    public void tick() {
    }

    public UUID m_20148_() {
        return uuid;
    }
    public boolean m_6084_() {
        return !removed;
    }
    public void m_146870_() {
        if (level != null) {
            level.removeEntity(this);
        }
        removed = true;
    }
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }
}
