// Stand-in for the host type net.minecraftforge.common.extensions.IForgeMenuType (skeleton).
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType {
    static <T extends AbstractContainerMenu> MenuType<T> create(IForgeMenuType.Factory<T> factory) {
        return null;
    }

    public interface Factory<T extends AbstractContainerMenu> {
        public abstract T create(int containerId, Inventory playerInventory, FriendlyByteBuf extraData);
    }
}
