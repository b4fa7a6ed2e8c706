// Stand-in for Forge's IForgeMenuType: menu types whose client factory also reads the open-screen buffer.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType {
    static <T extends AbstractContainerMenu> MenuType<T> create(IForgeMenuType.Factory<T> factory) {
        return new MenuType<>(factory);
    }

    interface Factory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory, FriendlyByteBuf extraData);
    }
}
