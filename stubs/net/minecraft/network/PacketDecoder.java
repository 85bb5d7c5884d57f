// Stand-in for Minecraft's PacketDecoder (not served by any registry here): reads one packet from a
// frame.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

import java.util.List;

public class PacketDecoder extends ByteToMessageDecoder {
    private final ProtocolInfo protocol;

    public PacketDecoder(ProtocolInfo protocol) {
        this.protocol = protocol;
    }

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
        out.add(protocol.read(in));
        if (in.isReadable()) throw new DecoderException(in.readableBytes() + " bytes extra after a packet");
    }
}
