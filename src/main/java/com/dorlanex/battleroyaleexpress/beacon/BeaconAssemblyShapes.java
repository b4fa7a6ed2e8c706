/*
 * Precomputes a VoxelShape for each beacon part in each horizontal facing. The static block writes
 * each part's shape facing south. buildHorizontalShapes then derives north, west and east by
 * rotating every box of that shape about the block's centre. shapeFor reads from this cache. Any
 * facing rejected by horizontalFacing uses the south shape, and a part absent from the map falls
 * back to Shapes.m_83144_().
 */
package com.dorlanex.battleroyaleexpress.beacon;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BeaconAssemblyShapes {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<BeaconAssemblyPart, Map<Direction, VoxelShape>> SHAPES = new EnumMap<>(BeaconAssemblyPart.class);

    static {
        // Each part is written facing south only, so a shape change is made here and the other
        // three facings follow from it.
        SHAPES.put(BeaconAssemblyPart.CORE, buildHorizontalShapes(Shapes.m_83124_(
                Block.m_49796_(3, 0, 3, 13, 4, 13),
                Block.m_49796_(2, 4, 4, 14, 10, 15),
                Block.m_49796_(5, 10, 5, 11, 16, 11),
                Block.m_49796_(4, 1, 1.5D, 12, 8, 5)
        )));
        SHAPES.put(BeaconAssemblyPart.ZONE_CENTER, buildHorizontalShapes(Shapes.m_83110_(
                Block.m_49796_(5, 0, 5, 11, 16, 11),
                Block.m_49796_(4, 4, 10, 12, 12, 15)
        )));
        SHAPES.put(BeaconAssemblyPart.BOT_ROSTER, buildHorizontalShapes(Shapes.m_83124_(
                Block.m_49796_(5, 0, 5, 11, 10, 11),
                Block.m_49796_(4, 10, 4, 12, 15, 12),
                Block.m_49796_(3, 15, 3, 13, 16, 13)
        )));
    }

    private BeaconAssemblyShapes() {
    }

    public static VoxelShape shapeFor(BeaconAssemblyPart part, Direction facing) {
        // Two-level lookup in which the facing is normalized first, so a facing that
        // horizontalFacing rejects resolves to the SOUTH entry.
        return SHAPES.getOrDefault(part, Map.of()).getOrDefault(horizontalFacing(facing), Shapes.m_83144_());
    }

    /**
     * The south shape is stored as given; only the other three facings are rotated.
     */
    private static Map<Direction, VoxelShape> buildHorizontalShapes(VoxelShape southShape) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        shapes.put(Direction.SOUTH, southShape);
        shapes.put(Direction.NORTH, rotateShape(southShape, Direction.NORTH));
        shapes.put(Direction.WEST, rotateShape(southShape, Direction.WEST));
        shapes.put(Direction.EAST, rotateShape(southShape, Direction.EAST));
        return shapes;
    }

    /**
     * Rotates each box on its own, because a quarter or half turn keeps a box axis-aligned, so it
     * can be rebuilt from its rotated corners. The rotated boxes are then joined one by one,
     * starting from the shape given by Shapes.m_83040_().
     */
    private static VoxelShape rotateShape(VoxelShape sourceShape, Direction targetFacing) {
        VoxelShape rotated = Shapes.m_83040_();
        for (AABB box : sourceShape.m_83299_()) {
            rotated = Shapes.m_83148_(rotated, rotateBox(box, targetFacing), BooleanOp.f_82695_);
        }
        return rotated.m_83296_();
    }

    private static VoxelShape rotateBox(AABB box, Direction targetFacing) {
        // Multiplies by 16 so the corners use the 0–16 range that the 16 - x and 16 - z formulas
        // in rotatePoint assume.
        double minX = box.f_82288_ * 16.0D;
        double minY = box.f_82289_ * 16.0D;
        double minZ = box.f_82290_ * 16.0D;
        double maxX = box.f_82291_ * 16.0D;
        double maxY = box.f_82292_ * 16.0D;
        double maxZ = box.f_82293_ * 16.0D;

        // Only the dx/dz-plane corners are rotated; minY and maxY pass through unchanged.
        double[][] corners = new double[][] {
                {minX, minZ},
                {minX, maxZ},
                {maxX, minZ},
                {maxX, maxZ}
        };

        // Rotation can swap which corner is smallest, so the bounds are recomputed over all four
        // corners. Example: the ZONE_CENTER box spanning 4–12 by 10–15 becomes 4–12 by 1–6 when
        // facing north.
        double rotatedMinX = Double.POSITIVE_INFINITY;
        double rotatedMinZ = Double.POSITIVE_INFINITY;
        double rotatedMaxX = Double.NEGATIVE_INFINITY;
        double rotatedMaxZ = Double.NEGATIVE_INFINITY;
        for (double[] corner : corners) {
            double[] rotated = rotatePoint(corner[0], corner[1], targetFacing);
            rotatedMinX = Math.min(rotatedMinX, rotated[0]);
            rotatedMinZ = Math.min(rotatedMinZ, rotated[1]);
            rotatedMaxX = Math.max(rotatedMaxX, rotated[0]);
            rotatedMaxZ = Math.max(rotatedMaxZ, rotated[1]);
        }

        return Block.m_49796_(rotatedMinX, minY, rotatedMinZ, rotatedMaxX, maxY, rotatedMaxZ);
    }

    /**
     * Turns a point about the centre (8, 8). Example: corner (4, 15) becomes (12, 1) for NORTH,
     * (1, 4) for WEST and (15, 12) for EAST.
     */
    private static double[] rotatePoint(double x, double z, Direction targetFacing) {
        return switch (horizontalFacing(targetFacing)) {
            case SOUTH -> new double[] {x, z};
            case NORTH -> new double[] {16 - x, 16 - z};
            case WEST -> new double[] {16 - z, x};
            case EAST -> new double[] {z, 16 - x};
            default -> new double[] {x, z};
        };
    }

    /**
     * Any facing that the check rejects is treated as SOUTH.
     */
    private static Direction horizontalFacing(Direction facing) {
        return facing.m_122434_().m_122479_() ? facing : Direction.SOUTH;
    }
}
