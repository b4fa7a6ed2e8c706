// Stand-in for the host type net.minecraft.network.chat.Component (skeleton).
package net.minecraft.network.chat;


public interface Component {
    static Component m_237113_(String text) {
        return null;
    }
    public abstract String getString();
    public default Component.VisualText m_7532_() {
        return null;
    }

    public interface VisualText {
    }
}
