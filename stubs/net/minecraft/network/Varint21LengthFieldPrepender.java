// Stand-in for Minecraft's Varint21LengthFieldPrepender (not served by any registry here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class Varint21LengthFieldPrepender extends MessageToByteEncoder<ByteBuf> {
    @Override
    protected void encode(ChannelHandlerContext context, ByteBuf message, ByteBuf out) {
        VarInt.write(out, message.readableBytes()).writeBytes(message);
    }
}
