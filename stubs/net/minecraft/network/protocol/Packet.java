// Stand-in for Minecraft's Packet (not served by any registry here): a message of the game protocol
// that writes its own fields.
package net.minecraft.network.protocol;

import io.netty.buffer.ByteBuf;

public interface Packet<T> {
    void write(ByteBuf buffer);
}
