// Stand-in for the host type net.minecraft.client.gui.Font (skeleton).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    public int m_92895_(String text) {
        return 0;
    }
    public int m_92852_(Component text) {
        return 0;
    }
    public int m_272191_(Component.VisualText text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffer, Font.DisplayMode mode, int backgroundColor, int packedLight) {
        return 0;
    }

    public enum DisplayMode {
        NORMAL;
    }
}
