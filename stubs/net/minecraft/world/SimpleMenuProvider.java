// Stand-in for Minecraft's SimpleMenuProvider: a MenuProvider from a title and a menu constructor.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class SimpleMenuProvider implements MenuProvider {
    private final Constructor constructor;
    private final Component title;

    public SimpleMenuProvider(SimpleMenuProvider.Constructor constructor, Component title) {
        this.constructor = constructor;
        this.title = title;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return this.constructor.createMenu(containerId, inventory, player);
    }

    @Override
    public Component getDisplayName() {
        return this.title;
    }

    public interface Constructor {
        AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player);
    }
}
