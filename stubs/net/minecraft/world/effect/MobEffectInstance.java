// Stand-in for Minecraft's MobEffectInstance: an effect id with its remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class MobEffectInstance {
    private final ResourceLocation effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(ResourceLocation effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /**
     * Only the id, duration and amplifier are written here, and the id as a string; Minecraft's
     * save also writes the ambient, particle and icon flags.
     */
    public CompoundTag m_19555_(CompoundTag tag) {
        tag.m_128359_("Id", effect.toString());
        tag.m_128405_("Duration", duration);
        tag.m_128405_("Amplifier", amplifier);
        return tag;
    }

    // Null when the tag names no valid effect id.
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        ResourceLocation effect = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        if (effect == null || tag.m_128461_("Id").isEmpty()) {
            return null;
        }
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"));
    }

    @Override
    public String toString() {
        return effect + " x" + (amplifier + 1) + " " + duration + "t";
    }
}
