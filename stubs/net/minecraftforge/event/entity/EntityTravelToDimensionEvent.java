// Stand-in for the host type net.minecraftforge.event.entity.EntityTravelToDimensionEvent (skeleton).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityTravelToDimensionEvent {
    public Entity getEntity() {
        return null;
    }
    public void setCanceled(boolean cancel) {
    }
}
