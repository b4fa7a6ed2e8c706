// Stand-in for the host type net.minecraftforge.common.capabilities.ForgeCapabilities (skeleton).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = null;
}
