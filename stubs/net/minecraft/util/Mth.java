// Stand-in for the host type net.minecraft.util.Mth (skeleton).
package net.minecraft.util;


public class Mth {
    public static int m_14107_(double value) {
        return 0;
    }
    public static int m_14045_(int value, int min, int max) {
        return 0;
    }
    public static double m_14008_(double value, double min, double max) {
        return 0.0D;
    }
    public static double m_14139_(double delta, double start, double end) {
        return 0.0D;
    }
}
