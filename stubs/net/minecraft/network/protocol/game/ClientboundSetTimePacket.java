// Stand-in for Minecraft's ClientboundSetTimePacket (not served by any registry here).
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet<ClientGamePacketListener> {
    public ClientboundSetTimePacket(ByteBuf buffer) {
        this(buffer.readLong(), buffer.readLong(), buffer.readBoolean());
    }

    @Override
    public void write(ByteBuf buffer) {
        buffer.writeLong(gameTime).writeLong(dayTime).writeBoolean(tickDayTime);
    }
}
