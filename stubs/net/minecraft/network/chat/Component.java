// Stand-in for Minecraft's Component: chat text; only plain literal text exists here.
package net.minecraft.network.chat;

public interface Component {
    static Component m_237113_(String text) {
        return new LiteralComponent(text);
    }

    public abstract String getString();

    public default Component.VisualText m_7532_() {
        String text = getString();
        return () -> text;
    }

    // Text made ready for drawing; here it is the plain text.
    public interface VisualText {
        String text();
    }
}
