// Stand-in for Minecraft's PacketBundlePacker (not served by any registry here): joins a bundle
// delimiter, its sub-packets and the closing delimiter into one ClientboundBundlePacket.
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundleDelimiterPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;

public class PacketBundlePacker extends MessageToMessageDecoder<Packet<?>> {
    private List<Packet<?>> bundle;

    @Override
    protected void decode(ChannelHandlerContext context, Packet<?> packet, List<Object> out) {
        if (packet instanceof ClientboundBundleDelimiterPacket) {
            if (bundle == null) {
                bundle = new ArrayList<>();
            } else {
                out.add(new ClientboundBundlePacket(List.copyOf(bundle)));
                bundle = null;
            }
        } else if (bundle != null) {
            bundle.add(packet);
        } else {
            out.add(packet);
        }
    }
}
