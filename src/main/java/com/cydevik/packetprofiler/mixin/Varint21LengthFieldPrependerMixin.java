/*
 * Adds a hook to the outbound length prepender that reports the full on-wire size of each outgoing
 * frame to PacketProfilerHooks, measured before the prefix is written.
 */
package com.cydevik.packetprofiler.mixin;

import com.cydevik.packetprofiler.network.PacketProfilerHooks;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.VarInt;
import net.minecraft.network.Varint21LengthFieldPrepender;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each outgoing frame, length prefix included, counted as the inbound ones are. */
@Mixin(Varint21LengthFieldPrepender.class)
abstract class Varint21LengthFieldPrependerMixin {
    /**
     * HEAD runs before the prefix is written, so message still holds only the encoded packet, and
     * its readable bytes are the payload length.
     */
    @Inject(method = "encode(Lio/netty/channel/ChannelHandlerContext;Lio/netty/buffer/ByteBuf;Lio/netty/buffer/ByteBuf;)V", at = @At("HEAD"))
    private void packetprofiler$outgoingFrame(ChannelHandlerContext context, ByteBuf message, ByteBuf out, CallbackInfo info) {
        // A 200-byte payload needs a 2-byte VarInt, because each VarInt byte carries 7 bits and
        // 128 to 16383 take two bytes. So 202 bytes are reported.
        PacketProfilerHooks.outgoingFrame(context.channel(), VarInt.getByteSize(message.readableBytes()) + message.readableBytes());
    }
}
