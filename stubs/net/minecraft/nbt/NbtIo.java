// Stand-in for Minecraft's NbtIo: the binary NBT format (type byte, name, payload), plain or gzipped.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /**
     * Writes only the entries and the end byte, while Minecraft first writes the root's type byte
     * (10) and an empty name, so the two files do not match.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        writeValue(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return (CompoundTag) readValue(Tag.TAG_COMPOUND, in);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return read(in);
        }
    }

    static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof String) return 8;
        if (value instanceof ListTag) return 9;
        if (value instanceof CompoundTag) return Tag.TAG_COMPOUND;
        if (value instanceof int[]) return 11;
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    private static void writeValue(Object value, DataOutput out) throws IOException {
        if (value instanceof Byte b) {
            out.writeByte(b);
        } else if (value instanceof Integer i) {
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeLong(l);
        } else if (value instanceof String s) {
            out.writeUTF(s);
        } else if (value instanceof int[] array) {
            out.writeInt(array.length);
            for (int i : array) out.writeInt(i);
        } else if (value instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag tag : list.tags) writeValue(tag, out);
        } else if (value instanceof CompoundTag compound) {
            for (Map.Entry<String, Object> entry : compound.values.entrySet()) {
                out.writeByte(typeOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                writeValue(entry.getValue(), out);
            }
            out.writeByte(0);
        }
    }

    /**
     * Keeps no size or depth count, while Minecraft's reader limits nesting to 512 levels.
     */
    private static Object readValue(int type, DataInput in) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 8: return in.readUTF();
            case 9: {
                ListTag list = new ListTag();
                int elementType = in.readByte();
                for (int i = in.readInt(); i > 0; i--) list.add((Tag) readValue(elementType, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.values.put(key, readValue(t, in));
                }
                return compound;
            }
            case 11: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                return array;
            }
            // Short, float, double, byte-array and long-array tags (2, 5, 6, 7, 12) land here,
            // though Minecraft reads them.
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
