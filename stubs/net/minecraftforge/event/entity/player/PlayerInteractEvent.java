// Stand-in for the host type net.minecraftforge.event.entity.player.PlayerInteractEvent (skeleton).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent {

    public static class RightClickItem {
        public Player getEntity() {
            return null;
        }
        public ItemStack getItemStack() {
            return null;
        }
        public void setCancellationResult(InteractionResult result) {
        }
        public void setCanceled(boolean cancel) {
        }
    }
}
