// Stand-in for the host type net.minecraft.util.RandomSource (skeleton).
package net.minecraft.util;


public interface RandomSource {
    public abstract int m_188503_(int bound);
    public abstract long m_188505_();
    public abstract double m_188500_();
    public abstract float m_188501_();
}
