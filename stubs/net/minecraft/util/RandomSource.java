// Stand-in for Minecraft's RandomSource: a source of random numbers (java.util.Random underneath).
package net.minecraft.util;

public interface RandomSource {
    public abstract int m_188503_(int bound);

    public abstract long m_188505_();

    public abstract double m_188500_();

    public abstract float m_188501_();

    static RandomSource create(long seed) {
        return new JavaRandomSource(seed);
    }

    static RandomSource create() {
        return new JavaRandomSource(System.nanoTime());
    }
}
