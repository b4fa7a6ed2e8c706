// Stand-in for Minecraft's Player: a living entity with an inventory, a sneak state and an open menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected final Inventory inventory;
    protected final Player.Profile profile;
    public int permissionLevel;
    public boolean sneaking;
    public boolean sleeping;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.profile = new Player.Profile(name);
        this.inventory = new Inventory(this);
    }

    /** The id for the next menu this player opens (1..100, then round again). */
    public int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public boolean m_6144_() {
        return sneaking;
    }
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.OFF_HAND ? inventory.f_35976_.get(0) : inventory.getSelected();
    }
    public double m_20186_() {
        return y;
    }

    /**
     * Only OTHER_PROBLEM exists in this stub; Minecraft's enum also has NOT_POSSIBLE_HERE,
     * NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED and NOT_SAFE.
     */
    public enum BedSleepingProblem {
        OTHER_PROBLEM;
    }

    /**
     * This profile holds only a name, where Minecraft's players carry a GameProfile that also has
     * an id.
     */
    public static class Profile {
        private final String name;

        public Profile(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
