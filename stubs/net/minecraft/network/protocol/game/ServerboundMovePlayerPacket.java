// Stand-in for Minecraft's ServerboundMovePlayerPacket (not served by any registry here): the
// player's position.
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.protocol.Packet;

/**
 * Only the Pos subclass exists and no rotation fields, unlike the game's class with Rot, PosRot
 * and StatusOnly.
 */
public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final boolean onGround;

    protected ServerboundMovePlayerPacket(double x, double y, double z, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.onGround = onGround;
    }

    public static final class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) {
            super(x, y, z, onGround);
        }

        public Pos(ByteBuf buffer) {
            this(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readBoolean());
        }

        @Override
        public void write(ByteBuf buffer) {
            buffer.writeDouble(x).writeDouble(y).writeDouble(z).writeBoolean(onGround);
        }
    }
}
