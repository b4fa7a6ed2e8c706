// Stand-in for the host type net.minecraft.core.Direction (skeleton).
package net.minecraft.core;

import com.mojang.math.Axis;

public enum Direction {
    NORTH, SOUTH, WEST, EAST;
    public Direction.Axis m_122434_() {
        return null;
    }
    public float m_122435_() {
        return 0.0F;
    }
    public Direction m_122424_() {
        return null;
    }

    public enum Axis {
        ;
        public boolean m_122479_() {
            return false;
        }
    }
}
