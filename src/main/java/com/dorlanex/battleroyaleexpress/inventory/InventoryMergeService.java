/*
 * Puts a player's exportable match items back after their original inventory has been restored.
 * Each exportable stack is copied, stripped of its exportability mark and offered to the player's
 * inventory. What does not fit goes to a container at the exit position, and anything still left
 * is dropped as an item entity there. MergeResult reports item counts, not stack counts, for each
 * of these outcomes.
 */
package com.dorlanex.battleroyaleexpress.inventory;

import com.dorlanex.battleroyaleexpress.loot.ExportabilityService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class InventoryMergeService {
    private InventoryMergeService() {
    }

    public static MergeResult mergeExportables(ServerPlayer player,
                                               ServerLevel exitLevel,
                                               BlockPos exitPos,
                                               List<ItemStack> brInventoryStacks) {
        int exportableTotal = 0;
        int mergedCount = 0;
        List<ItemStack> overflowStacks = new ArrayList<>();

        for (ItemStack brStack : brInventoryStacks) {
            // Non-exportable stacks are left out, so only exportable items carry over from the
            // match.
            if (!ExportabilityService.isExportable(brStack)) {
                continue;
            }
            exportableTotal += brStack.m_41613_();

            // The copy is what gets inserted. Comparing its count with the untouched brStack gives
            // how much fit. Example: 64 in and 24 left over gives 40 merged, and a 24-item stack
            // goes to overflow.
            ItemStack remaining = brStack.m_41777_();
            ExportabilityService.clearExportability(remaining);
            player.m_150109_().m_36054_(remaining);

            int mergedNow = brStack.m_41613_() - remaining.m_41613_();
            if (mergedNow > 0) {
                mergedCount += mergedNow;
            }
            if (!remaining.m_41619_()) {
                overflowStacks.add(remaining);
            }
        }

        int overflowTotal = 0;
        List<ItemStack> unresolvedOverflow = tryMoveToExitContainer(exitLevel, exitPos, overflowStacks);
        // Whatever neither the inventory nor the exit container could take is dropped above the exit.
        for (ItemStack unresolved : unresolvedOverflow) {
            ItemEntity droppedItem = new ItemEntity(
                    exitLevel,
                    exitPos.m_123341_() + 0.5,
                    exitPos.m_123342_() + 1.0,
                    exitPos.m_123343_() + 0.5,
                    unresolved
            );
            droppedItem.m_32010_(40);
            exitLevel.m_7967_(droppedItem);
        }

        // overflowTotal is summed from the overflow stacks as they were before the container step,
        // because that step inserts copies. Subtracting the dropped count gives what the container
        // took. Example: 24 overflow and 10 dropped report 14 moved.
        for (ItemStack stack : overflowStacks) {
            overflowTotal += stack.m_41613_();
        }

        int droppedCount = unresolvedOverflow.stream().mapToInt(ItemStack::m_41613_).sum();
        player.f_36095_.m_38946_();
        return new MergeResult(exportableTotal, mergedCount, overflowTotal - droppedCount, droppedCount);
    }

    private static List<ItemStack> tryMoveToExitContainer(ServerLevel level, BlockPos exitPos, List<ItemStack> overflowStacks) {
        // With nothing to move, an empty list is returned without touching the world.
        if (overflowStacks.isEmpty()) {
            return List.of();
        }
        // When the check on exitPos fails, or the block there is no Container, every stack comes
        // back unresolved and the caller drops it.
        if (!level.m_46805_(exitPos)) {
            return List.copyOf(overflowStacks);
        }
        if (level.m_7702_(exitPos) instanceof Container container) {
            return moveStacksToContainer(container, overflowStacks);
        }
        return List.copyOf(overflowStacks);
    }

    /**
     * Returns what could not be placed. Each input stack is inserted as a copy, so the caller's
     * stacks keep their counts. The container is marked once, after all inserts.
     */
    public static List<ItemStack> moveStacksToContainer(Container container, List<ItemStack> stacks) {
        if (stacks.isEmpty()) {
            return List.of();
        }
        List<ItemStack> unresolved = new ArrayList<>();
        for (ItemStack stack : stacks) {
            ItemStack remaining = insertInContainer(container, stack.m_41777_());
            if (!remaining.m_41619_()) {
                unresolved.add(remaining);
            }
        }
        container.m_6596_();
        return List.copyOf(unresolved);
    }

    private static ItemStack insertInContainer(Container container, ItemStack stack) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // The first pass tops up matching non-empty stacks, each up to maxStackSize, which is the
        // smaller of the stack's own limit and the container's value.
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack existing = container.m_8020_(slot);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, stack)) {
                continue;
            }
            int maxStackSize = Math.min(existing.m_41741_(), container.m_6893_());
            int free = maxStackSize - existing.m_41613_();
            if (free <= 0) {
                continue;
            }
            int move = Math.min(free, stack.m_41613_());
            existing.m_41769_(move);
            stack.m_41774_(move);
            container.m_6836_(slot, existing);
            if (stack.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }

        // The second pass fills empty slots, each with up to the same container value that also
        // caps maxStackSize. Example: with a value of 64, no matches and two empty slots, 100
        // items become 64 and 36, and nothing is returned.
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack existing = container.m_8020_(slot);
            if (!existing.m_41619_()) {
                continue;
            }
            int move = Math.min(container.m_6893_(), stack.m_41613_());
            ItemStack moved = stack.m_41777_();
            moved.m_41764_(move);
            container.m_6836_(slot, moved);
            stack.m_41774_(move);
            if (stack.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }

        // A non-empty return is what is left after both passes.
        return stack;
    }

    public record MergeResult(int exportableTotalCount, int mergedToInventoryCount, int movedToExitContainerCount, int droppedCount) {
    }
}
