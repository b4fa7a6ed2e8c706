// Stand-in for the host type net.minecraftforge.event.level.BlockEvent (skeleton).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class BlockEvent {

    public static class BreakEvent {
        public Player getPlayer() {
            return null;
        }
        public Object getLevel() {
            return null;
        }
        public BlockPos getPos() {
            return null;
        }
        public void setCanceled(boolean cancel) {
        }
    }
}
