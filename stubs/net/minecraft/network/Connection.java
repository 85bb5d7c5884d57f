// Stand-in for Minecraft's Connection (not served by any registry here): the client's end of the
// connection, a Netty pipeline with Minecraft's codec steps on an EmbeddedChannel. It answers each
// keep-alive.
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.common.ServerboundKeepAlivePacket;
import net.minecraft.network.protocol.game.GameProtocols;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final EmbeddedChannel channel = new EmbeddedChannel();

    public Connection() {
        channel.pipeline().addLast("splitter", new Varint21FrameDecoder())
                .addLast("decoder", new PacketDecoder(GameProtocols.CLIENTBOUND))
                .addLast("bundler", new PacketBundlePacker())
                .addLast("prepender", new Varint21LengthFieldPrepender())
                .addLast("encoder", new PacketEncoder(GameProtocols.SERVERBOUND))
                .addLast("packet_handler", this);
    }

    public EmbeddedChannel channel() {
        return channel;
    }

    public void send(Packet<?> packet) {
        channel.writeAndFlush(packet);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        if (packet instanceof ClientboundKeepAlivePacket keepAlive) send(new ServerboundKeepAlivePacket(keepAlive.id()));
    }
}
