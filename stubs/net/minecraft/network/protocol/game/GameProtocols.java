// Stand-in for Minecraft's GameProtocols (not served by any registry here): the packet ids of the
// play protocol in each direction.
package net.minecraft.network.protocol.game;

import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.protocol.common.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.common.ServerboundKeepAlivePacket;

/**
 * Registers a handful of packets, where the game's play protocol registers many more, so ids don't
 * follow its table.
 */
public final class GameProtocols {
    public static final ProtocolInfo CLIENTBOUND = new ProtocolInfo()
            .add(ClientboundBundleDelimiterPacket.class, buffer -> new ClientboundBundleDelimiterPacket())
            .add(ClientboundAddEntityPacket.class, ClientboundAddEntityPacket::new)
            .add(ClientboundKeepAlivePacket.class, ClientboundKeepAlivePacket::new)
            .add(ClientboundMoveEntityPacket.Pos.class, ClientboundMoveEntityPacket.Pos::new)
            .add(ClientboundSetTimePacket.class, ClientboundSetTimePacket::new);
    public static final ProtocolInfo SERVERBOUND = new ProtocolInfo()
            .add(ServerboundKeepAlivePacket.class, ServerboundKeepAlivePacket::new)
            .add(ServerboundMovePlayerPacket.Pos.class, ServerboundMovePlayerPacket.Pos::new);

    private GameProtocols() {
    }
}
