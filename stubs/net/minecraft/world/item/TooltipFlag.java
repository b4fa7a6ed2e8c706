// Stand-in for Minecraft's TooltipFlag: tooltip detail options (none are read).
package net.minecraft.world.item;

public interface TooltipFlag {
    /** The flag of a tooltip shown without advanced details. */
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
