// Stand-in for the host type net.minecraft.client.gui.components.Button (skeleton).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    public static Button.Builder m_253074_(Component label, Button.OnPress onPress) {
        return null;
    }

    public static class Builder {
        public Button.Builder m_252987_(int x, int y, int width, int height) {
            return null;
        }
        public Button m_253136_() {
            return null;
        }
    }

    public interface OnPress {
        public abstract void onPress(Button button);
    }
}
