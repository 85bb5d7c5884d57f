/*
 * Checks that PacketProfilerHooks charges frame bytes to packets only within one capture. The test
 * drives the runtime's shared CaptureManager with a Netty EmbeddedChannel as the connection,
 * calling the frame and packet hooks in the order a connection would.
 */
package com.cydevik.packetprofiler.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cydevik.packetprofiler.PacketProfilerRuntime;
import com.cydevik.packetprofiler.capture.CaptureManager;
import com.cydevik.packetprofiler.capture.CaptureMode;
import com.cydevik.packetprofiler.capture.CaptureReport;
import com.cydevik.packetprofiler.capture.PacketUsage;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;

import net.minecraft.network.protocol.common.ServerboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import org.junit.jupiter.api.Test;

class PacketProfilerHooksTest {
    @Test
    void framesAndPacketsLeftFromAnEarlierCaptureAreNotCharged() {
        // This manager is shared static state, so the test starts and stops its own captures on
        // it.
        CaptureManager captures = PacketProfilerRuntime.captures();
        EmbeddedChannel channel = new EmbeddedChannel();
        captures.start(CaptureMode.BANDWIDTH, null);
        // A 7-byte frame and an outgoing packet are left unmatched when this first capture stops.
        PacketProfilerHooks.incomingFrame(channel, 7);
        PacketProfilerHooks.encodedPacket(channel, new ServerboundKeepAlivePacket(1));
        captures.stop();

        captures.start(CaptureMode.BANDWIDTH, null);
        // If the leftover 7-byte frame carried over, the set-time packet would not be charged
        // exactly 20 bytes.
        PacketProfilerHooks.incomingFrame(channel, 20);
        PacketProfilerHooks.incomingPacket(channel, new ClientboundSetTimePacket(1, 1, true));
        // Here the packet comes before its frame. The leftover keep-alive from the first capture
        // must not take the 30 bytes.
        PacketProfilerHooks.encodedPacket(channel, new ServerboundMovePlayerPacket.Pos(0, 64, 0, true));
        PacketProfilerHooks.outgoingFrame(channel, 30);
        CaptureReport report = captures.stop().orElseThrow();

        // Each side shows one packet with its own frame size: 20 bytes in and 30 out.
        assertEquals(List.of(new PacketUsage("ClientboundSetTimePacket", 1, 20)), report.incomingPackets());
        assertEquals(List.of(new PacketUsage("ServerboundMovePlayerPacket.Pos", 1, 30)), report.outgoingPackets());
    }
}
