// Stand-in for Blaze3D's VertexConsumer: a fluent vertex builder (position, colour, uv, overlay, light, normal).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    public abstract VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);
    public abstract VertexConsumer m_6122_(int r, int g, int b, int a);
    public abstract VertexConsumer m_7421_(float u, float v);
    public abstract VertexConsumer m_86008_(int packedOverlay);
    public abstract VertexConsumer m_85969_(int packedLight);
    public abstract VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z);
    public abstract void m_5752_();
}
