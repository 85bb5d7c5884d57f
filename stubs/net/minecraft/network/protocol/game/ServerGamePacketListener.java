// Stand-in for Minecraft's ServerGamePacketListener (not served by any registry here).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
