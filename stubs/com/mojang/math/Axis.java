// Stand-in for the host type com.mojang.math.Axis (skeleton).
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    public static final Axis f_252436_ = null;
    public abstract Quaternionf m_252977_(float degrees);
}
