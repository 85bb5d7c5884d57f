// Stand-in for Minecraft's PacketEncoder (not served by any registry here): writes a packet's id
// and fields.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import net.minecraft.network.protocol.Packet;

public class PacketEncoder extends MessageToByteEncoder<Packet<?>> {
    private final ProtocolInfo protocol;

    public PacketEncoder(ProtocolInfo protocol) {
        this.protocol = protocol;
    }

    @Override
    protected void encode(ChannelHandlerContext context, Packet<?> packet, ByteBuf out) {
        protocol.write(packet, out);
    }
}
