// Stand-in for Minecraft's ProtocolInfo (not served by any registry here): one direction's packet
// ids, each a packet class and the reader of its fields.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.protocol.Packet;

/**
 * A final class here, while the game's ProtocolInfo is a generic interface over a packet codec.
 */
public final class ProtocolInfo {
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Function<ByteBuf, ? extends Packet<?>>> readers = new ArrayList<>();

    public <P extends Packet<?>> ProtocolInfo add(Class<P> type, Function<ByteBuf, P> reader) {
        types.add(type);
        readers.add(reader);
        return this;
    }

    public void write(Packet<?> packet, ByteBuf buffer) {
        int id = types.indexOf(packet.getClass());
        if (id < 0) throw new EncoderException("Unregistered packet " + packet.getClass().getName());
        VarInt.write(buffer, id);
        packet.write(buffer);
    }

    public Packet<?> read(ByteBuf buffer) {
        int id = VarInt.read(buffer);
        if (id < 0 || id >= readers.size()) throw new DecoderException("Unknown packet id " + id);
        return readers.get(id).apply(buffer);
    }
}
