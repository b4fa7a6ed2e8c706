// Stand-in for the host type net.minecraft.core.particles.ParticleTypes (skeleton).
package net.minecraft.core.particles;


public class ParticleTypes {
    public static final ParticleTypes.Options f_123815_ = null;
    public static final ParticleTypes.Options f_123767_ = null;
    public static final ParticleTypes.Options f_123762_ = null;
    public static final ParticleTypes.Options f_123755_ = null;
    public static final ParticleTypes.Options f_123797_ = null;

    public static class Options {
    }
}
