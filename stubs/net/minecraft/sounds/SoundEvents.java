// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvents.Holder f_12216_ = new Holder(sound("block.note_block.bell"));
    public static final SoundEvent f_12563_ = sound("entity.wither.spawn");
    public static final SoundEvent f_12496_ = sound("ui.toast.challenge_complete");
    public static final SoundEvent f_11928_ = sound("entity.player.levelup");
    public static final SoundEvent f_11913_ = sound("entity.generic.death");
    public static final SoundEvent f_12323_ = sound("entity.lightning_bolt.thunder");

    private SoundEvents() {
    }

    /**
     * Makes an unregistered event from the id alone, while Minecraft registers each vanilla sound
     * in the sound-event registry.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(new ResourceLocation("minecraft", path));
    }

    // A registry reference to a sound.
    public static class Holder {
        private final SoundEvent value;

        private Holder(SoundEvent value) {
            this.value = value;
        }

        public SoundEvent m_203334_() {
            return value;
        }
    }
}
