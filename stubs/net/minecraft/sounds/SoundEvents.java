// Stand-in for the host type net.minecraft.sounds.SoundEvents (skeleton).
package net.minecraft.sounds;


public class SoundEvents {
    public static final SoundEvents.Holder f_12216_ = null;
    public static final SoundEvent f_12563_ = null;
    public static final SoundEvent f_12496_ = null;
    public static final SoundEvent f_11928_ = null;
    public static final SoundEvent f_11913_ = null;
    public static final SoundEvent f_12323_ = null;

    public static class Holder {
        public SoundEvent m_203334_() {
            return null;
        }
    }
}
