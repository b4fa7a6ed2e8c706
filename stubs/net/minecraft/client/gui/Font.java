// Stand-in for Minecraft's Font: a Java2D font for widths and screen text, glyph quads for world text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.awt.image.BufferedImage;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class Font {
    public static final int LINE_HEIGHT = 9;
    private static final RenderType TEXT = RenderType.text(new ResourceLocation("minecraft", "default"));

    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final java.awt.FontMetrics metrics;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    public Font() {
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awtFont);
    }

    public java.awt.Font awtFont() {
        return awtFont;
    }

    public int ascent() {
        return metrics.getAscent();
    }

    /**
     * Widths come from a 9-point Java2D sans-serif font, not from Minecraft's glyph advances, so
     * pixel counts can differ from the game's.
     */
    public int m_92895_(String text) {
        return metrics.stringWidth(text);
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    // Draws the text as one quad per visible glyph (twice with a shadow), after a background quad
    // when backgroundColor is set; returns the x after the text.
    public int m_272191_(Component.VisualText text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffer, Font.DisplayMode mode, int backgroundColor, int packedLight) {
        String string = text.text();
        VertexConsumer consumer = buffer.m_6299_(TEXT);
        int width = m_92895_(string);
        if (backgroundColor != 0) {
            quad(consumer, pose, x - 1, y - 1, x + width + 1, y + LINE_HEIGHT, backgroundColor, packedLight);
        }
        int textColor = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        float cursor = x;
        for (char c : string.toCharArray()) {
            float advance = metrics.charWidth(c);
            if (!Character.isWhitespace(c)) {
                if (dropShadow) {
                    int shadow = (textColor & 0xFCFCFC) >> 2 | (textColor & 0xFF000000);
                    quad(consumer, pose, cursor + 1, y + 1, cursor + 1 + advance, y + 1 + LINE_HEIGHT - 1, shadow, packedLight);
                }
                // Each glyph is drawn as a flat coloured rectangle with uv 0 to 1 and no overlay
                // or normal, where the game draws a textured glyph from its font atlas.
                quad(consumer, pose, cursor, y, cursor + advance, y + LINE_HEIGHT - 1, textColor, packedLight);
            }
            cursor += advance;
        }
        return (int) (x + width + (dropShadow ? 1 : 0));
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose, float x1, float y1, float x2, float y2, int argb, int light) {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        int a = argb >>> 24;
        consumer.m_252986_(pose, x1, y1, 0.0F).m_6122_(r, g, b, a).m_7421_(0.0F, 0.0F).m_85969_(light).m_5752_();
        consumer.m_252986_(pose, x1, y2, 0.0F).m_6122_(r, g, b, a).m_7421_(0.0F, 1.0F).m_85969_(light).m_5752_();
        consumer.m_252986_(pose, x2, y2, 0.0F).m_6122_(r, g, b, a).m_7421_(1.0F, 1.0F).m_85969_(light).m_5752_();
        consumer.m_252986_(pose, x2, y1, 0.0F).m_6122_(r, g, b, a).m_7421_(1.0F, 0.0F).m_85969_(light).m_5752_();
    }

    public enum DisplayMode {
        NORMAL;
    }
}
