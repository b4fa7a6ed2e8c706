// Stand-in for the host type net.minecraft.core.registries.Registries (skeleton).
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

public class Registries {
    public static final ResourceKey<Registries.Registry<Level>> f_256858_ = null;
    public static final ResourceKey<Registries.Registry<CreativeModeTab>> f_279569_ = null;

    public static class Registry<T> {
    }
}
