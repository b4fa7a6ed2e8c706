// Stand-in for Minecraft's NbtIo: reads and writes gzip-compressed binary NBT (a root compound with an empty name).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    // Leaves the stream open for the caller to close.
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        // Minecraft's own compressed write closes the stream it writes through, and with it the
        // caller's stream, when it finishes.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        data.writeByte(tag.getId());
        data.writeUTF("");
        write(tag, data);
        data.flush();
        gzip.finish();
    }

    public static CompoundTag m_128939_(InputStream in) throws IOException {
        // Minecraft's compressed read also closes the caller's stream when done, and this one does
        // not.
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        byte type = data.readByte();
        if (type != 10) {
            throw new IOException("Root tag must be a named compound tag, got type " + type);
        }
        data.readUTF();
        return (CompoundTag) read(type, data);
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag.getId()) {
            case 1 -> out.writeByte(((ByteTag) tag).value());
            case 2 -> out.writeShort(((ShortTag) tag).value());
            case 3 -> out.writeInt(((IntTag) tag).value());
            case 4 -> out.writeLong(((LongTag) tag).value());
            case 5 -> out.writeFloat(((FloatTag) tag).value());
            case 6 -> out.writeDouble(((DoubleTag) tag).value());
            case 7 -> {
                byte[] values = ((ByteArrayTag) tag).value();
                out.writeInt(values.length);
                out.write(values);
            }
            case 8 -> out.writeUTF(((StringTag) tag).value());
            case 9 -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag element : list) {
                    write(element, out);
                }
            }
            case 10 -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    write(value, out);
                }
                out.writeByte(0);
            }
            case 11 -> {
                int[] values = ((IntArrayTag) tag).value();
                out.writeInt(values.length);
                for (int value : values) {
                    out.writeInt(value);
                }
            }
            case 12 -> {
                long[] values = ((LongArrayTag) tag).value();
                out.writeInt(values.length);
                for (long value : values) {
                    out.writeLong(value);
                }
            }
            default -> throw new IOException("Unknown tag type " + tag.getId());
        }
    }

    private static Tag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> new ByteTag(in.readByte());
            case 2 -> new ShortTag(in.readShort());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 7 -> {
                byte[] values = new byte[length(in)];
                in.readFully(values);
                yield new ByteArrayTag(values);
            }
            case 8 -> new StringTag(in.readUTF());
            case 9 -> {
                ListTag list = new ListTag(in.readByte());
                int size = length(in);
                for (int i = 0; i < size; i++) {
                    list.add(read((byte) list.getElementType(), in));
                }
                yield list;
            }
            // Minecraft refuses NBT nested deeper than 512 levels, while this reader has no depth
            // limit and recurses as deep as the data goes.
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (byte valueType = in.readByte(); valueType != 0; valueType = in.readByte()) {
                    String key = in.readUTF();
                    compound.m_128365_(key, read(valueType, in));
                }
                yield compound;
            }
            case 11 -> {
                int[] values = new int[length(in)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                yield new IntArrayTag(values);
            }
            case 12 -> {
                long[] values = new long[length(in)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readLong();
                }
                yield new LongArrayTag(values);
            }
            default -> throw new IOException("Unknown tag type " + type);
        };
    }

    private static int length(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        return length;
    }
}
