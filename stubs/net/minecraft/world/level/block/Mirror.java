// Stand-in for Minecraft's Mirror: a structure mirror, applied to a facing as a rotation.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Rotation m_54846_(Direction facing) {
        boolean flipped = switch (this) {
            case NONE -> false;
            case LEFT_RIGHT -> facing == Direction.NORTH || facing == Direction.SOUTH;
            case FRONT_BACK -> facing == Direction.WEST || facing == Direction.EAST;
        };
        return flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
