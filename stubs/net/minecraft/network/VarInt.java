// Stand-in for Minecraft's VarInt (not served by any registry here): 7 bits a byte, low bits first.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.CorruptedFrameException;

public final class VarInt {
    private VarInt() {
    }

    public static int getByteSize(int value) {
        for (int size = 1; size < 5; size++) {
            if ((value & -1 << size * 7) == 0) return size;
        }
        return 5;
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = buffer.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new CorruptedFrameException("VarInt too big");
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & -128) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return buffer.writeByte(value);
    }
}
