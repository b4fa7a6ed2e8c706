// Stand-in for the host type com.mojang.blaze3d.vertex.PoseStack (skeleton).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public void m_85836_() {
    }
    public void m_85849_() {
    }
    public void m_85837_(double x, double y, double z) {
    }
    public void m_85841_(float x, float y, float z) {
    }
    public void m_252781_(Quaternionf rotation) {
    }
    public PoseStack.Pose m_85850_() {
        return null;
    }

    public static class Pose {
        public Matrix4f m_252922_() {
            return null;
        }
        public Matrix3f m_252943_() {
            return null;
        }
    }
}
