// Stand-in for Minecraft's UseOnContext: a player using an item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike vanilla, keeps no hit result, so the exact click point and inside-block flag are not
 * available.
 */
public class UseOnContext {
    protected final Level level;
    protected final Player player;
    protected final InteractionHand hand;
    protected final ItemStack stack;
    protected final BlockPos clickedPos;
    protected final Direction face;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos, Direction face) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.face = face;
    }

    public Direction face() {
        return this.face;
    }

    public Level m_43725_() {
        return this.level;
    }

    public Player m_43723_() {
        return this.player;
    }

    public BlockPos m_8083_() {
        return this.clickedPos;
    }

    public ItemStack m_43722_() {
        return this.stack;
    }
}
