/*
 * Static helpers that build the window look from solid rectangles. drawWindow gives a raised
 * window with light top-left and dark bottom-right edges, and inset panels swap those edges.
 * drawSlotGrid frames a grid of 18 px inset cells inside one larger inset panel.
 */
package com.dorlanex.battleroyaleexpress.client.screen;

import net.minecraft.client.gui.GuiGraphics;

public final class VanillaMenuTheme {
    /**
     * Every colour carries a full 0xFF alpha byte, so each fill fully covers what lies beneath it.
     */
    private static final int PANEL_FILL = 0xFFC6C6C6;
    private static final int PANEL_HIGHLIGHT = 0xFFFFFFFF;
    private static final int PANEL_SHADOW = 0xFF555555;
    private static final int PANEL_DEEP_SHADOW = 0xFF373737;
    private static final int INSET_FILL = 0xFF8B8B8B;
    private static final int SLOT_FILL = 0xFF7B7B7B;

    private VanillaMenuTheme() {
    }

    public static void drawWindow(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        drawRaisedPanel(guiGraphics, x, y, width, height, PANEL_FILL);
    }

    public static void drawInsetPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        drawInsetPanel(guiGraphics, x, y, width, height, INSET_FILL);
    }

    public static void drawSlotGrid(GuiGraphics guiGraphics, int x, int y, int columns, int rows) {
        // The frame is 2 px larger than the cells on every side. For example, 9 columns by 1 row
        // gives a frame 166 by 22 starting at (x - 2, y - 2).
        drawInsetPanel(guiGraphics, x - 2, y - 2, columns * 18 + 4, rows * 18 + 4, SLOT_FILL);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                drawInsetPanel(guiGraphics, x + column * 18, y + row * 18, 18, 18, INSET_FILL);
            }
        }
    }

    /**
     * Later fills overwrite earlier ones. The highlight takes the top and left edges, an inner
     * shadow line sits one pixel in from the right and bottom, and the deep shadow drawn last
     * takes the outer right and bottom edges, including the top-right and bottom-left corners.
     */
    private static void drawRaisedPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, fillColor);
        guiGraphics.m_280509_(x, y, x + width, y + 1, PANEL_HIGHLIGHT);
        guiGraphics.m_280509_(x, y, x + 1, y + height, PANEL_HIGHLIGHT);
        guiGraphics.m_280509_(x + width - 2, y + 1, x + width - 1, y + height - 1, PANEL_SHADOW);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, PANEL_SHADOW);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, PANEL_DEEP_SHADOW);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, PANEL_DEEP_SHADOW);
    }

    /**
     * Mirror of drawRaisedPanel: deep shadow on the top and left, highlight one pixel in from the
     * right and bottom, and plain shadow on the outer right and bottom, which also wins the
     * top-right and bottom-left corners.
     */
    private static void drawInsetPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, fillColor);
        guiGraphics.m_280509_(x, y, x + width, y + 1, PANEL_DEEP_SHADOW);
        guiGraphics.m_280509_(x, y, x + 1, y + height, PANEL_DEEP_SHADOW);
        guiGraphics.m_280509_(x + width - 2, y + 1, x + width - 1, y + height - 1, PANEL_HIGHLIGHT);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, PANEL_HIGHLIGHT);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, PANEL_SHADOW);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, PANEL_SHADOW);
    }
}
