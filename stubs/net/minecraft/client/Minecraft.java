// Stand-in for Minecraft's client: one integrated client whose screens belong to the console's players.
package net.minecraft.client;

import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Minecraft.ClientGameMode f_91072_ = new ClientGameMode();
    // The player the console currently acts for.
    public ServerPlayer player;
    public final Font font = new Font();
    public final int width = 320;
    public final int height = 240;
    // Open screens, keyed by the server menu they belong to.
    private final Map<AbstractContainerMenu, AbstractContainerScreen<?>> screens = new WeakHashMap<>();
    private final ResourceManager resourceManager = location -> {
        URL url = classLoader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    };

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Minecraft.ResourceManager m_91098_() {
        return resourceManager;
    }

    public synchronized void setScreen(AbstractContainerMenu serverMenu, AbstractContainerScreen<?> screen) {
        if (screen == null) {
            screens.remove(serverMenu);
        } else {
            screens.put(serverMenu, screen);
        }
    }

    // The screen open for the player's current menu, or null.
    public synchronized AbstractContainerScreen<?> screenFor(ServerPlayer player) {
        return player.containerMenu == null ? null : screens.get(player.containerMenu);
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Minecraft.class.getClassLoader();
    }

    public static class ClientGameMode {
        // Sends a menu button click: the acting player's open menu with that id handles it on the server, unless it is no longer valid.
        public void m_105208_(int containerId, int buttonId) {
            ServerPlayer player = Minecraft.m_91087_().player;
            if (player == null) {
                return;
            }
            AbstractContainerMenu menu = player.containerMenu;
            if (menu == null || menu.f_38840_ != containerId || !menu.m_6875_(player)) {
                return;
            }
            menu.m_6366_(player, buttonId);
            menu.m_38946_();
        }
    }

    public interface ResourceManager {
        Optional<Resource> m_213713_(ResourceLocation location);
    }
}
