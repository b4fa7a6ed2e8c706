// Stand-in for Forge's SimpleChannel: a named network channel (client and server share one JVM here).
package net.minecraftforge.network.simple;

import net.minecraft.resources.ResourceLocation;

public class SimpleChannel {
    private final ResourceLocation name;
    private final String version;

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public ResourceLocation name() {
        return name;
    }

    public String version() {
        return version;
    }
}
