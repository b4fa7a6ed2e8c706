// Stand-in for Minecraft's ParticleTypes: the particle types the mod spawns, each named by its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final ParticleTypes.Options f_123815_ = new Options("totem_of_undying");
    public static final ParticleTypes.Options f_123767_ = new Options("end_rod");
    public static final ParticleTypes.Options f_123762_ = new Options("smoke");
    public static final ParticleTypes.Options f_123755_ = new Options("poof");
    public static final ParticleTypes.Options f_123797_ = new Options("soul");

    private ParticleTypes() {
    }

    /**
     * Holds only an id, while Minecraft's particle types are registered SimpleParticleType objects
     * with their own codecs.
     */
    public static class Options {
        private final ResourceLocation id;

        private Options(String path) {
            this.id = new ResourceLocation("minecraft", path);
        }

        public ResourceLocation id() {
            return id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
