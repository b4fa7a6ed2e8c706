// Stand-in for Minecraft's WorldBorder: the border's centre, size, damage and warning values.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59_999_968.0D;
    private double damagePerBlock = 0.2D;
    private double safeZone = 5.0D;
    private int warningBlocks = 5;
    private int warningTime = 15;

    public double m_6347_() {
        return centerX;
    }
    public double m_6345_() {
        return centerZ;
    }
    public double m_61959_() {
        return size;
    }
    public double m_61965_() {
        return damagePerBlock;
    }
    public double m_61964_() {
        return safeZone;
    }
    public int m_61968_() {
        return warningBlocks;
    }
    public int m_61967_() {
        return warningTime;
    }
    /**
     * These setters only store the value, whereas Minecraft's border also notifies its listeners
     * of each change.
     */
    public void m_61949_(double x, double z) {
        centerX = x;
        centerZ = z;
    }
    public void m_61917_(double size) {
        this.size = size;
    }
    public void m_61947_(double damagePerBlock) {
        this.damagePerBlock = damagePerBlock;
    }
    public void m_61939_(double safeZone) {
        this.safeZone = safeZone;
    }
    public void m_61952_(int blocks) {
        warningBlocks = blocks;
    }
    public void m_61944_(int time) {
        warningTime = time;
    }
}
