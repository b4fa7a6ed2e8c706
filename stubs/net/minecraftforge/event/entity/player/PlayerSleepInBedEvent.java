// Stand-in for the host type net.minecraftforge.event.entity.player.PlayerSleepInBedEvent (skeleton).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerSleepInBedEvent {
    public Player getEntity() {
        return null;
    }
    public void setResult(Player.BedSleepingProblem result) {
    }
}
