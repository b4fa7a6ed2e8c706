// Stand-in for Minecraft's DamageTypes: keys of the damage types in the minecraft:damage_type registry.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    // Hurting from outside the world border (the zone damage).
    public static final ResourceKey<?> f_286973_ = key("outside_border");
    ResourceKey<?> GENERIC = key("generic");
    ResourceKey<?> PLAYER_ATTACK = key("player_attack");
    ResourceKey<?> MOB_ATTACK = key("mob_attack");
    ResourceKey<?> OUT_OF_WORLD = key("out_of_world");

    private static ResourceKey<?> key(String path) {
        return ResourceKey.m_135785_(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type")), new ResourceLocation("minecraft", path));
    }
}
