// Stand-in for Minecraft's ClientboundKeepAlivePacket (not served by any registry here).
package net.minecraft.network.protocol.common;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

/**
 * Typed to ClientGamePacketListener here, while the game's packet uses ClientCommonPacketListener.
 */
public record ClientboundKeepAlivePacket(long id) implements Packet<ClientGamePacketListener> {
    public ClientboundKeepAlivePacket(ByteBuf buffer) {
        this(buffer.readLong());
    }

    @Override
    public void write(ByteBuf buffer) {
        buffer.writeLong(id);
    }
}
