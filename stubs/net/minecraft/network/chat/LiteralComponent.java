// Stand-in for Minecraft's literal text component: a Component holding a plain string.
package net.minecraft.network.chat;

import java.util.Objects;

record LiteralComponent(String text) implements Component {
    LiteralComponent {
        Objects.requireNonNull(text);
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
