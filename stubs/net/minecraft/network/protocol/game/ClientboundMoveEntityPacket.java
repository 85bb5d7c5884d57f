// Stand-in for Minecraft's ClientboundMoveEntityPacket (not served by any registry here): an
// entity's move by a small delta.
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.protocol.Packet;

/**
 * Only the Pos subclass exists and no rotation fields, unlike the game's class with Rot and
 * PosRot.
 */
public abstract class ClientboundMoveEntityPacket implements Packet<ClientGamePacketListener> {
    protected final int entityId;
    protected final short xa;
    protected final short ya;
    protected final short za;
    protected final boolean onGround;

    protected ClientboundMoveEntityPacket(int entityId, short xa, short ya, short za, boolean onGround) {
        this.entityId = entityId;
        this.xa = xa;
        this.ya = ya;
        this.za = za;
        this.onGround = onGround;
    }

    public static final class Pos extends ClientboundMoveEntityPacket {
        public Pos(int entityId, short xa, short ya, short za, boolean onGround) {
            super(entityId, xa, ya, za, onGround);
        }

        public Pos(ByteBuf buffer) {
            this(VarInt.read(buffer), buffer.readShort(), buffer.readShort(), buffer.readShort(), buffer.readBoolean());
        }

        @Override
        public void write(ByteBuf buffer) {
            VarInt.write(buffer, entityId).writeShort(xa).writeShort(ya).writeShort(za).writeBoolean(onGround);
        }
    }
}
