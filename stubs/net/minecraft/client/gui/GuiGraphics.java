// Stand-in for the host type net.minecraft.client.gui.GuiGraphics (skeleton).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return 0;
    }
}
