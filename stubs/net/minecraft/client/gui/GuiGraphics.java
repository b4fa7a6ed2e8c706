// Stand-in for Minecraft's GuiGraphics: fills and text drawn with Java2D into a BufferedImage.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D graphics;
    private final List<String> drawnText = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    public GuiGraphics(BufferedImage image) {
        this.graphics = image.createGraphics();
    }

    // Moves the origin of later drawing by dx, dy.
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    // Every text drawn so far, as "x y text" in image coordinates.
    public List<String> drawnText() {
        return drawnText;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2) + offsetX, Math.min(y1, y2) + offsetY, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, true);
    }

    /**
     * Text is drawn through Java2D with the stub Font's AWT font, so glyph pixels and widths
     * differ from the game's bitmap font.
     */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String string = text.getString();
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        graphics.setFont(font.awtFont());
        int baseline = y + offsetY + font.ascent();
        if (dropShadow) {
            graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000), true));
            graphics.drawString(string, x + offsetX + 1, baseline + 1);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(string, x + offsetX, baseline);
        drawnText.add((x + offsetX) + " " + (y + offsetY) + " " + string);
        return x + font.m_92895_(string) + (dropShadow ? 1 : 0);
    }
}
