// Stand-in for Minecraft's Direction: the six block faces with their step, axis, yaw and opposite.
package net.minecraft.core;

public enum Direction {
    /**
     * DOWN and UP have yaw 0 here, whereas in Minecraft their yaw comes out as 270.
     */
    DOWN(0, -1, 0, 0.0F),
    UP(0, 1, 0, 0.0F),
    NORTH(0, 0, -1, 180.0F),
    SOUTH(0, 0, 1, 0.0F),
    WEST(-1, 0, 0, 90.0F),
    EAST(1, 0, 0, 270.0F);

    final int stepX;
    final int stepY;
    final int stepZ;
    private final float yaw;

    Direction(int stepX, int stepY, int stepZ, float yaw) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.yaw = yaw;
    }

    public Direction.Axis m_122434_() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public float m_122435_() {
        return yaw;
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() {
            return this != Y;
        }
    }
}
