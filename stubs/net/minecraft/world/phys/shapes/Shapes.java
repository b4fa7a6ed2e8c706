// Stand-in for Minecraft's Shapes: makes and combines VoxelShapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.ToDoubleFunction;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        return m_83124_(a, b);
    }

    // The union keeps every box of every shape.
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.m_83299_());
        for (VoxelShape other : others) {
            boxes.addAll(other.m_83299_());
        }
        return new VoxelShape(boxes);
    }

    // A union stays a list of the boxes; any other operator is evaluated cell by cell on the grid of box edges.
    public static VoxelShape m_83148_(VoxelShape a, VoxelShape b, BooleanOp op) {
        // No check rejects an operator that is true outside both shapes, which Minecraft's join
        // throws on; here such an operator only fills cells between the boxes' edges.
        if (op.apply(true, false) && op.apply(false, true) && op.apply(true, true) && !op.apply(false, false)) {
            return m_83110_(a, b);
        }
        List<AABB> boxes = m_83110_(a, b).m_83299_();
        List<Double> xs = edges(boxes, box -> box.f_82288_, box -> box.f_82291_);
        List<Double> ys = edges(boxes, box -> box.f_82289_, box -> box.f_82292_);
        List<Double> zs = edges(boxes, box -> box.f_82290_, box -> box.f_82293_);
        List<AABB> cells = new ArrayList<>();
        for (int i = 0; i + 1 < xs.size(); i++) {
            for (int j = 0; j + 1 < ys.size(); j++) {
                for (int k = 0; k + 1 < zs.size(); k++) {
                    AABB cell = new AABB(xs.get(i), ys.get(j), zs.get(k), xs.get(i + 1), ys.get(j + 1), zs.get(k + 1));
                    Vec3 centre = new Vec3((cell.f_82288_ + cell.f_82291_) / 2, (cell.f_82289_ + cell.f_82292_) / 2, (cell.f_82290_ + cell.f_82293_) / 2);
                    if (op.apply(a.contains(centre), b.contains(centre))) {
                        cells.add(cell);
                    }
                }
            }
        }
        return new VoxelShape(cells);
    }

    private static List<Double> edges(List<AABB> boxes, ToDoubleFunction<AABB> min, ToDoubleFunction<AABB> max) {
        TreeSet<Double> edges = new TreeSet<>();
        for (AABB box : boxes) {
            edges.add(min.applyAsDouble(box));
            edges.add(max.applyAsDouble(box));
        }
        return new ArrayList<>(edges);
    }
}
