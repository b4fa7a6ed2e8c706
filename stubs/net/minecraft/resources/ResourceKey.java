// Stand-in for Minecraft's ResourceKey: a typed key, a location inside a named registry.
package net.minecraft.resources;

import java.util.Objects;

import net.minecraft.core.registries.Registries;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = Objects.requireNonNull(registry);
        this.location = Objects.requireNonNull(location);
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registries.Registry<T>> registryKey, ResourceLocation location) {
        // Minecraft interns keys, so equal keys are one object and == works on them; here each
        // call makes a new object, so only equals matches.
        return new ResourceKey<>(registryKey.location, location);
    }

    // The key of a registry itself (e.g. minecraft:dimension), kept in the root registry.
    public static <T> ResourceKey<Registries.Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
