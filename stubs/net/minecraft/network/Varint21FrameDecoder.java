// Stand-in for Minecraft's Varint21FrameDecoder (not served by any registry here): splits the
// inbound bytes into frames, each behind its VarInt length.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class Varint21FrameDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
        int start = in.readerIndex();
        try {
            int length = VarInt.read(in);
            if (in.readableBytes() >= length) {
                out.add(in.readRetainedSlice(length));
                return;
            }
        } catch (IndexOutOfBoundsException incomplete) {
            // The length itself has not fully arrived.
        }
        in.readerIndex(start);
    }
}
