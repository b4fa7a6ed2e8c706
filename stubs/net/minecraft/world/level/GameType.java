// Stand-in for Minecraft's GameType: the game modes.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean m_46409_() {
        return this == SURVIVAL;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
