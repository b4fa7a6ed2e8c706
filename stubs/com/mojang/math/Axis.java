// Stand-in for Mojang's Axis: a rotation axis that turns degrees into a JOML quaternion.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    public static final Axis f_252436_ = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));

    public abstract Quaternionf m_252977_(float degrees);
}
