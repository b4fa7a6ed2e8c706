// Stand-in for the host type net.minecraft.resources.ResourceKey (skeleton).
package net.minecraft.resources;

import net.minecraft.core.registries.Registries;

public class ResourceKey<T> {
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registries.Registry<T>> registryKey, ResourceLocation location) {
        return null;
    }
    public ResourceLocation m_135782_() {
        return null;
    }
}
