// Stand-in for Minecraft's TooltipFlag: tooltip detail options (none are read).
package net.minecraft.world.item;

public interface TooltipFlag {
}
