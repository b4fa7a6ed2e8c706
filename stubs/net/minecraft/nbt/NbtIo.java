// Stand-in for the host type net.minecraft.nbt.NbtIo (skeleton).
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NbtIo {
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
    }
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return null;
    }
}
