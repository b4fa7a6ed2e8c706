// Stand-in for the host type net.minecraft.client.Minecraft (skeleton).
package net.minecraft.client;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class Minecraft {
    public static Minecraft m_91087_() {
        return null;
    }
    public Minecraft.ResourceManager m_91098_() {
        return null;
    }
    public Minecraft.ClientGameMode f_91072_;

    public static class ClientGameMode {
        public void m_105208_(int containerId, int buttonId) {
        }
    }

    public interface ResourceManager {
        public abstract Optional<Resource> m_213713_(ResourceLocation location);
    }
}
