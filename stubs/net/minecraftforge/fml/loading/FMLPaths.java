// Stand-in for the host type net.minecraftforge.fml.loading.FMLPaths (skeleton).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;
    public Path get() {
        return null;
    }
}
