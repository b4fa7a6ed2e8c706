// Stand-in for Minecraft's SpawnEggItem: an item naming the entity type it spawns.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    /** The egg's own type, unless the stack tag names another under EntityTag.id. */
    public EntityType<?> m_43228_(CompoundTag tag) {
        if (tag != null && tag.m_128441_("EntityTag")) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128469_("EntityTag").m_128461_("id"));
            EntityType<?> named = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (named != null) {
                return named;
            }
        }
        return this.type;
    }
}
