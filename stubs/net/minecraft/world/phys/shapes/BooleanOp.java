// Stand-in for Minecraft's BooleanOp: how two shapes combine, point by point.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    public static final BooleanOp f_82695_ = (first, second) -> first || second;

    boolean apply(boolean inFirst, boolean inSecond);
}
