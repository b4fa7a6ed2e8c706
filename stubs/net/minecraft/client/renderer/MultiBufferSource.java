// Stand-in for the host type net.minecraft.client.renderer.MultiBufferSource (skeleton).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    public abstract VertexConsumer m_6299_(RenderType type);
}
