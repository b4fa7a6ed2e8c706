// Stand-in for the host type net.minecraftforge.fml.ModLoadingContext (skeleton).
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    public static ModLoadingContext get() {
        return null;
    }
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
    }
}
