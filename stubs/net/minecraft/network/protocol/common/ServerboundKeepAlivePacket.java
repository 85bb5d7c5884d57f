// Stand-in for Minecraft's ServerboundKeepAlivePacket (not served by any registry here).
package net.minecraft.network.protocol.common;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

/**
 * Typed to ServerGamePacketListener here, while the game's packet uses ServerCommonPacketListener.
 */
public record ServerboundKeepAlivePacket(long id) implements Packet<ServerGamePacketListener> {
    public ServerboundKeepAlivePacket(ByteBuf buffer) {
        this(buffer.readLong());
    }

    @Override
    public void write(ByteBuf buffer) {
        buffer.writeLong(id);
    }
}
