/*
 * Adds a hook to the client connection's inbound handler that passes each decoded packet, with the
 * Netty channel it arrived on, to PacketProfilerHooks.
 */
package com.cydevik.packetprofiler.mixin;

import com.cydevik.packetprofiler.network.PacketProfilerHooks;

import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each packet handed to the client, a bundle already joined. */
@Mixin(Connection.class)
abstract class ConnectionMixin {
    /**
     * At HEAD the hook runs before channelRead0's own body does anything with the packet.
     */
    @Inject(method = "channelRead0(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/protocol/Packet;)V", at = @At("HEAD"))
    private void packetprofiler$incomingPacket(ChannelHandlerContext context, Packet<?> packet, CallbackInfo info) {
        // The channel goes along with the packet. PacketProfilerHooksTest feeds the packet and
        // frame hooks the same channel for one connection.
        PacketProfilerHooks.incomingPacket(context.channel(), packet);
    }
}
