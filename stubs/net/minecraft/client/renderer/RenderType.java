// Stand-in for the host type net.minecraft.client.renderer.RenderType (skeleton).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    public static RenderType m_110458_(ResourceLocation texture) {
        return null;
    }
}
