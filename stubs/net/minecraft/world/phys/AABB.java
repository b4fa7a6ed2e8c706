// Stand-in for Minecraft's AABB: an axis-aligned box (min inclusive, max exclusive).
package net.minecraft.world.phys;

import java.util.Objects;

/**
 * Only containment, equality and printing are offered here; Minecraft's AABB also intersects,
 * grows, moves and clips boxes.
 */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    // The corners may come in either order.
    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.f_82288_ = Math.min(minX, maxX);
        this.f_82289_ = Math.min(minY, maxY);
        this.f_82290_ = Math.min(minZ, maxZ);
        this.f_82291_ = Math.max(minX, maxX);
        this.f_82292_ = Math.max(minY, maxY);
        this.f_82293_ = Math.max(minZ, maxZ);
    }

    public boolean contains(Vec3 p) {
        return p.f_82479_ >= f_82288_ && p.f_82479_ < f_82291_
                && p.f_82480_ >= f_82289_ && p.f_82480_ < f_82292_
                && p.f_82481_ >= f_82290_ && p.f_82481_ < f_82293_;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AABB box && Double.compare(box.f_82288_, f_82288_) == 0
                && Double.compare(box.f_82289_, f_82289_) == 0 && Double.compare(box.f_82290_, f_82290_) == 0
                && Double.compare(box.f_82291_, f_82291_) == 0 && Double.compare(box.f_82292_, f_82292_) == 0
                && Double.compare(box.f_82293_, f_82293_) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
