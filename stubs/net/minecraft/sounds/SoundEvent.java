// Stand-in for the host type net.minecraft.sounds.SoundEvent (skeleton).
package net.minecraft.sounds;


public class SoundEvent {
}
