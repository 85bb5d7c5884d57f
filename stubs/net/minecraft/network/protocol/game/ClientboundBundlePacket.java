// Stand-in for Minecraft's ClientboundBundlePacket (not served by any registry here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.BundlePacket;
import net.minecraft.network.protocol.Packet;

public final class ClientboundBundlePacket extends BundlePacket<ClientGamePacketListener> {
    public ClientboundBundlePacket(Iterable<Packet<?>> packets) {
        super(packets);
    }
}
