// Stand-in for the host type net.minecraft.sounds.SoundSource (skeleton).
package net.minecraft.sounds;


public enum SoundSource {
    PLAYERS;
}
