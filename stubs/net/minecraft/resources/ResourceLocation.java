// Stand-in for the host type net.minecraft.resources.ResourceLocation (skeleton).
package net.minecraft.resources;


public class ResourceLocation {
    public ResourceLocation(String namespace, String path) {
    }
    public static ResourceLocation m_135820_(String text) {
        return null;
    }
    public String m_135827_() {
        return null;
    }
    public String m_135815_() {
        return null;
    }
    protected ResourceLocation() {
    }
}
