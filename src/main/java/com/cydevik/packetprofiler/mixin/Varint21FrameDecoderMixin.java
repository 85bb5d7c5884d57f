package com.cydevik.packetprofiler.mixin;

import com.cydevik.packetprofiler.network.PacketProfilerHooks;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import net.minecraft.network.VarInt;
import net.minecraft.network.Varint21FrameDecoder;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each inbound frame, length prefix included, once the decoder has split it off. */
@Mixin(Varint21FrameDecoder.class)
abstract class Varint21FrameDecoderMixin {
    /**
     * Netty hands decode an empty list each time, so a frame in it is the one this call split off.
     */
    @Inject(method = "decode", at = @At("RETURN"))
    private void packetprofiler$incomingFrame(ChannelHandlerContext context, ByteBuf in, List<Object> out, CallbackInfo info) {
        if (!out.isEmpty() && out.get(out.size() - 1) instanceof ByteBuf frame) {
            PacketProfilerHooks.incomingFrame(context.channel(), VarInt.getByteSize(frame.readableBytes()) + frame.readableBytes());
        }
    }
}
