// Stand-in for Minecraft's integrated server (not served by any registry here). On a fixed plain
// schedule it sends the client an entity move every tick, the time and a keep-alive every second,
// and a bundle of two added entities every two seconds, as length-prefixed frames; then it takes the
// client's frames.
package net.minecraft.client.server;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.VarInt;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBundleDelimiterPacket;
import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.GameProtocols;

public class IntegratedServer {
    private final EmbeddedChannel client;
    private int tickCount;

    public IntegratedServer(EmbeddedChannel client) {
        this.client = client;
    }

    public void tick() {
        tickCount++;
        List<Packet<?>> packets = new ArrayList<>();
        packets.add(new ClientboundMoveEntityPacket.Pos(1, (short) 64, (short) 0, (short) -64, true));
        if (tickCount % 20 == 0) {
            packets.add(new ClientboundSetTimePacket(tickCount, 1000L + tickCount, true));
            packets.add(new ClientboundKeepAlivePacket(tickCount));
        }
        if (tickCount % 40 == 0) {
            packets.add(new ClientboundBundleDelimiterPacket());
            packets.add(new ClientboundAddEntityPacket(tickCount, new UUID(tickCount, 1L), 8.5, 64.0, 8.5));
            packets.add(new ClientboundAddEntityPacket(tickCount + 1, new UUID(tickCount, 2L), -8.5, 64.0, -8.5));
            packets.add(new ClientboundBundleDelimiterPacket());
        }
        ByteBuf frames = Unpooled.buffer();
        for (Packet<?> packet : packets) {
            ByteBuf body = Unpooled.buffer();
            GameProtocols.CLIENTBOUND.write(packet, body);
            VarInt.write(frames, body.readableBytes()).writeBytes(body);
            body.release();
        }
        client.writeInbound(frames);
        for (Object frame; (frame = client.readOutbound()) != null; ) {
            ReferenceCountUtil.release(frame);
        }
    }
}
