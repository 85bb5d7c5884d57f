// Stand-in for Minecraft's ClientGamePacketListener (not served by any registry here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
