// Stand-in for Minecraft's Button: a labelled rectangle whose press runs its callback.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    private final Component label;
    private final OnPress onPress;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private Button(Builder builder) {
        this.label = builder.label;
        this.onPress = builder.onPress;
        this.x = builder.x;
        this.y = builder.y;
        this.width = builder.width;
        this.height = builder.height;
    }

    public static Button.Builder m_253074_(Component label, Button.OnPress onPress) {
        return new Builder(label, onPress);
    }

    public Component label() {
        return label;
    }

    public void press() {
        onPress.onPress(this);
    }

    /**
     * Draws flat filled rectangles and centred label text here, whereas Minecraft's button draws
     * its textured widget sprite.
     */
    public void render(GuiGraphics graphics, Font font) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6F6F6F);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, 0xFFA8A8A8);
        graphics.m_280653_(font, label, x + width / 2, y + (height - Font.LINE_HEIGHT) / 2 + 1, 0xFFFFFFFF);
    }

    @Override
    public String toString() {
        return label.getString() + " at " + x + " " + y + " " + width + "x" + height;
    }

    public static class Builder {
        private final Component label;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component label, OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Button.Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(this);
        }
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
