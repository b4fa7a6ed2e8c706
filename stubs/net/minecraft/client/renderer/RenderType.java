// Stand-in for Minecraft's RenderType: a named render type over one texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name + "(" + texture + ")";
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType text(ResourceLocation texture) {
        return new RenderType("text", texture);
    }

    /**
     * Equal by name and texture here, while Minecraft caches one instance per texture and compares
     * by identity.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
