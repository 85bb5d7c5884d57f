// Stand-in for Minecraft's ClientboundBundleDelimiterPacket (not served by any registry here): it
// opens and closes a bundle.
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.protocol.Packet;

public final class ClientboundBundleDelimiterPacket implements Packet<ClientGamePacketListener> {
    @Override
    public void write(ByteBuf buffer) {
    }
}
