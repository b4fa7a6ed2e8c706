// Stand-in for Minecraft's BlockPlaceContext: where a block item places (the clicked spot if replaceable, else next to it).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.level, context.player, context.hand, context.stack, context.clickedPos, context.face);
        this.placePos = context.level.m_8055_(context.clickedPos).m_247087_() ? context.clickedPos : context.clickedPos.relative(context.face);
    }

    @Override
    public BlockPos m_8083_() {
        return this.placePos;
    }

    /** The placer's horizontal facing from its yaw (0 = south, 90 = west, 180 = north, 270 = east); SOUTH without a player. */
    public Direction m_8125_() {
        if (!(this.player instanceof ServerPlayer serverPlayer)) {
            return Direction.SOUTH;
        }
        int quarter = Math.floorMod((int) Math.floor(serverPlayer.m_146908_() / 90.0D + 0.5D), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[quarter];
    }
}
