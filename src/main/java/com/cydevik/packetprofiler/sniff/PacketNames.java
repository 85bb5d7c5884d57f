package com.cydevik.packetprofiler.sniff;

import net.minecraft.network.protocol.Packet;

/** Names packets as Minecraft names their classes. */
public final class PacketNames {
    private PacketNames() {}

    /** The class's simple name; a nested class reads as Outer.Inner, e.g. "ClientboundMoveEntityPacket.Pos". */
    public static String displayName(Packet<?> packet) {
        String name = packet.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
    }
}
