// Stand-in for Forge's NetworkHooks: opens a menu on the server and its copy and screen on the client.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        Inventory inventory = player.m_150109_();
        int containerId = player.nextContainerId();
        AbstractContainerMenu menu = provider.createMenu(containerId, inventory, player);
        if (menu == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (player.containerMenu != null && player.containerMenu != player.f_36095_) {
            minecraft.setScreen(player.containerMenu, null);
        }
        player.containerMenu = menu;
        // The client side: the menu type's factory reads the position back from the extra buffer.
        AbstractContainerMenu clientMenu = menu.type().create(containerId, inventory, new FriendlyByteBuf().writeBlockPos(pos));
        menu.clientCopy = clientMenu;
        AbstractContainerScreen<?> screen = MenuScreens.create(menu.type(), clientMenu, inventory, provider.getDisplayName());
        if (screen != null) {
            screen.init(minecraft, minecraft.width, minecraft.height);
            minecraft.setScreen(menu, screen);
        }
        menu.m_38946_();
    }
}
