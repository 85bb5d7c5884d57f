// Stand-in for Minecraft's ClientboundAddEntityPacket (not served by any registry here).
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.VarInt;
import net.minecraft.network.protocol.Packet;

/**
 * Carries only id, UUID and position, while the game's packet also sends entity type, rotations,
 * velocity and data.
 */
public record ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z) implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(ByteBuf buffer) {
        this(VarInt.read(buffer), new UUID(buffer.readLong(), buffer.readLong()), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    @Override
    public void write(ByteBuf buffer) {
        VarInt.write(buffer, id).writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits())
                .writeDouble(x).writeDouble(y).writeDouble(z);
    }
}
