// Stand-in for Minecraft's VoxelShape: a block's shape as a list of boxes in block units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a plain list of boxes rather than Minecraft's voxel grid, so m_83296_ merges no boxes: it
 * only drops empty ones and ones inside another.
 */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public List<AABB> m_83299_() {
        return boxes;
    }

    // Drops empty boxes and boxes lying inside another box.
    public VoxelShape m_83296_() {
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB box = boxes.get(i);
            boolean redundant = box.f_82288_ >= box.f_82291_ || box.f_82289_ >= box.f_82292_ || box.f_82290_ >= box.f_82293_;
            for (int j = 0; j < boxes.size() && !redundant; j++) {
                AABB other = boxes.get(j);
                redundant = j != i && inside(box, other) && (!box.equals(other) || j < i);
            }
            if (!redundant) {
                kept.add(box);
            }
        }
        return new VoxelShape(kept);
    }

    boolean contains(Vec3 point) {
        return boxes.stream().anyMatch(box -> box.contains(point));
    }

    private static boolean inside(AABB box, AABB other) {
        return box.f_82288_ >= other.f_82288_ && box.f_82289_ >= other.f_82289_ && box.f_82290_ >= other.f_82290_
                && box.f_82291_ <= other.f_82291_ && box.f_82292_ <= other.f_82292_ && box.f_82293_ <= other.f_82293_;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
