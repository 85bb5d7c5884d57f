// Stand-in for Minecraft's BundlePacket (not served by any registry here): packets that arrived
// between two bundle delimiters, handled as one.
package net.minecraft.network.protocol;

import io.netty.buffer.ByteBuf;

public abstract class BundlePacket<T> implements Packet<T> {
    private final Iterable<Packet<?>> packets;

    protected BundlePacket(Iterable<Packet<?>> packets) {
        this.packets = packets;
    }

    public final Iterable<Packet<?>> subPackets() {
        return packets;
    }

    @Override
    public void write(ByteBuf buffer) {
        throw new UnsupportedOperationException("A bundle travels as its delimited sub-packets");
    }
}
