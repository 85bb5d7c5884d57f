/*
 * Adds a hook to Minecraft's packet encoder that passes each outbound packet, with its Netty
 * channel, to PacketProfilerHooks, so the profiler learns each outgoing packet's type.
 */
package com.cydevik.packetprofiler.mixin;

import com.cydevik.packetprofiler.network.PacketProfilerHooks;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.PacketEncoder;
import net.minecraft.network.protocol.Packet;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each outgoing packet once it is encoded, before its frame is written. */
@Mixin(PacketEncoder.class)
abstract class PacketEncoderMixin {
    /**
     * RETURN fires after encode has written the packet into out, so a packet whose encode throws
     * is not reported. The out buffer itself is not read.
     */
    @Inject(method = "encode(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/protocol/Packet;Lio/netty/buffer/ByteBuf;)V", at = @At("RETURN"))
    private void packetprofiler$encodedPacket(ChannelHandlerContext context, Packet<?> packet, ByteBuf out, CallbackInfo info) {
        // Only the packet's identity is passed here; the size is reported separately by the length
        // prepender hook.
        PacketProfilerHooks.encodedPacket(context.channel(), packet);
    }
}
