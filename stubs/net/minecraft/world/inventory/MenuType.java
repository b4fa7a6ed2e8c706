// Stand-in for Minecraft's MenuType: a registered menu kind with its client-side factory.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> {
    private final IForgeMenuType.Factory<T> factory;

    /**
     * Every menu type here wraps a Forge factory that is given the buffer; Minecraft's own
     * MenuType takes a supplier given only the id and inventory.
     */
    public MenuType(IForgeMenuType.Factory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        return this.factory.create(containerId, inventory, buf);
    }

    public ResourceLocation id() {
        return ForgeRegistries.MENU_TYPES.getKey(this);
    }

    @Override
    public String toString() {
        return String.valueOf(this.id());
    }
}
