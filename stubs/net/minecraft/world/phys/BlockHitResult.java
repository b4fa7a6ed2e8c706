// Stand-in for Minecraft's BlockHitResult: the hit of a right-click on a block (carries nothing the mod reads).
package net.minecraft.world.phys;

public class BlockHitResult {
}
