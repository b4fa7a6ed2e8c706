// Stand-in for the host type net.minecraftforge.event.entity.player.PlayerEvent (skeleton).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerEvent {

    public static class ItemCraftedEvent {
        public ItemStack getCrafting() {
            return null;
        }
        public Container getInventory() {
            return null;
        }
    }

    public static class PlayerLoggedInEvent {
        public Player getEntity() {
            return null;
        }
    }

    public static class PlayerLoggedOutEvent {
        public Player getEntity() {
            return null;
        }
    }
}
