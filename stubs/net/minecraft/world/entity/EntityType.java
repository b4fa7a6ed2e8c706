// Stand-in for Minecraft's EntityType: an id, a category and a factory for the entities of one kind.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> ZOMBIE = register("zombie", MobCategory.MONSTER, Mob::new, 20.0F, 2.0D);
    public static final EntityType<Mob> SKELETON = register("skeleton", MobCategory.MONSTER, Mob::new, 20.0F, 12.0D);
    public static final EntityType<Mob> CREEPER = register("creeper", MobCategory.MONSTER, Mob::new, 20.0F, 2.0D);
    public static final EntityType<Mob> PIG = register("pig", MobCategory.CREATURE, Mob::new, 10.0F, 0.0D);
    public static final EntityType<Player> PLAYER = register("player", MobCategory.MISC, null, 20.0F, 0.0D);
    public static final EntityType<ItemEntity> ITEM = register("item", MobCategory.MISC, ItemEntity::new, 0.0F, 0.0D);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", MobCategory.MISC, ExperienceOrb::new, 0.0F, 0.0D);

    private final ResourceLocation id;
    private final MobCategory category;
    private final BiFunction<EntityType<T>, Level, T> factory;
    /**
     * Neither max health nor attack reach is a field of Minecraft's EntityType; there a living
     * entity's max health comes from its attributes.
     */
    private final float maxHealth;
    private final double attackReach;

    private EntityType(ResourceLocation id, MobCategory category, BiFunction<EntityType<T>, Level, T> factory,
                       float maxHealth, double attackReach) {
        this.id = id;
        this.category = category;
        this.factory = factory;
        this.maxHealth = maxHealth;
        this.attackReach = attackReach;
    }

    private static <T extends Entity> EntityType<T> register(String path, MobCategory category,
            BiFunction<EntityType<T>, Level, T> factory, float maxHealth, double attackReach) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("minecraft", path), category, factory, maxHealth, attackReach);
        ForgeRegistries.ENTITY_TYPES.register(type.id, type);
        return type;
    }

    public ResourceLocation id() {
        return id;
    }

    public float maxHealth() {
        return maxHealth;
    }

    /** How far a mob of this type reaches its attack target (2 for melee, 12 for ranged). */
    public double attackReach() {
        return attackReach;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
    public MobCategory m_20674_() {
        return category;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
