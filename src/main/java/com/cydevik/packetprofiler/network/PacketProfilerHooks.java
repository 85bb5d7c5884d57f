/*
 * Netty-side hooks that feed packet traffic to the active CaptureManager session and to the
 * PacketSniffer. Incoming frame sizes arrive before their decoded packet. So during a bandwidth
 * capture each size is queued on the channel, tagged with the session id, and the next packet
 * drains as many frames as it spans and is credited with their summed bytes. Outgoing traffic runs
 * the other way: the encoded packet's name is queued first, and the following frame pops it to
 * attribute its size. Other captures just count packets by name. Every RuntimeException is caught
 * and dropped, so none reaches the networking caller.
 */
package com.cydevik.packetprofiler.network;

import com.cydevik.packetprofiler.PacketProfilerRuntime;
import com.cydevik.packetprofiler.capture.CaptureManager;
import com.cydevik.packetprofiler.capture.PacketDirection;
import com.cydevik.packetprofiler.presentation.PacketProfilerChat;
import com.cydevik.packetprofiler.sniff.PacketNames;
import com.cydevik.packetprofiler.sniff.PacketSniffer;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.BundlePacket;
import net.minecraft.network.protocol.Packet;

public final class PacketProfilerHooks {
    private static final AttributeKey<ConcurrentLinkedQueue<PendingFrame>> INCOMING_FRAMES = AttributeKey.valueOf("packetprofiler.incoming_frames");
    private static final AttributeKey<ConcurrentLinkedQueue<PendingPacket>> OUTGOING_PACKETS = AttributeKey.valueOf("packetprofiler.outgoing_packets");
    private static final ConcurrentHashMap<Class<?>, String> PACKET_NAMES = new ConcurrentHashMap<>();

    private PacketProfilerHooks() {}

    /**
     * Each positive incoming frame size is recorded first. When recordFrame returns a session, the
     * size is also queued with that session id so the next decoded packet can claim it.
     */
    public static void incomingFrame(Channel channel, int bytes) {
        if (bytes <= 0) return;
        try {
            long sessionId = captures().recordFrame(PacketDirection.INCOMING, bytes);
            if (sessionId != CaptureManager.NO_SESSION) queue(channel, INCOMING_FRAMES).add(new PendingFrame(sessionId, bytes));
        } catch (RuntimeException ignored) {}
    }

    public static void incomingPacket(Channel channel, Packet<?> packet) {
        if (packet == null) return;
        try {
            CaptureManager captures = captures();
            long sessionId = captures.activeSessionId();
            PacketSniffer sniffer = PacketProfilerRuntime.sniffer();
            boolean sniffing = sniffer.isActive();

            // Nothing is named or cached when neither a capture nor the sniffer is active.
            if (sessionId == CaptureManager.NO_SESSION && !sniffing) return;
            String packetName = packetName(packet);
            if (sniffing) {
                sniff(sniffer, PacketDirection.INCOMING, packetName, packet);
                // A bundle's sub-packets reach the client only inside it, so the sniffer looks in.
                if (packet instanceof BundlePacket<?> bundle) {
                    for (Packet<?> subPacket : bundle.subPackets()) sniff(sniffer, PacketDirection.INCOMING, packetName(subPacket), subPacket);
                }
            }
            // The sniffer runs even without a capture, so this return comes only after sniffing.
            if (sessionId == CaptureManager.NO_SESSION) return;
            // Non-bandwidth captures only count the packet by name and never touch the frame
            // queue.
            if (!captures.isBandwidthCapture()) {
                captures.recordPacket(PacketDirection.INCOMING, packetName);
                return;
            }
            // The bundle's name receives the bytes of all its frames, and its sub-packets are not
            // recorded on their own. For example, a bundle with three sub-packets claims five
            // queued frames.
            long pendingBytes = pollFrames(channel, sessionId, incomingFrameCount(packet));
            if (pendingBytes > 0L) captures.attributeFrames(PacketDirection.INCOMING, sessionId, packetName, pendingBytes);
        } catch (RuntimeException ignored) {}
    }

    public static void encodedPacket(Channel channel, Packet<?> packet) {
        if (packet == null) return;
        try {
            CaptureManager captures = captures();
            long sessionId = captures.activeSessionId();
            PacketSniffer sniffer = PacketProfilerRuntime.sniffer();
            boolean sniffing = sniffer.isActive();

            if (sessionId == CaptureManager.NO_SESSION && !sniffing) return;
            String packetName = packetName(packet);
            // Outgoing bundles are not opened for the sniffer, unlike on the incoming path.
            if (sniffing) sniff(sniffer, PacketDirection.OUTGOING, packetName, packet);
            if (sessionId == CaptureManager.NO_SESSION) return;
            if (!captures.isBandwidthCapture()) {
                captures.recordPacket(PacketDirection.OUTGOING, packetName);
                return;
            }
            // The packet is encoded before its frame size is known, so its name waits in the queue
            // for outgoingFrame to pair it with bytes.
            queue(channel, OUTGOING_PACKETS).add(new PendingPacket(sessionId, packetName));
        } catch (RuntimeException ignored) {}
    }

    /**
     * Each outgoing frame claims at most one pending packet. If none matches the session, the
     * bytes are still recorded by recordFrame but attributed to no name.
     */
    public static void outgoingFrame(Channel channel, int bytes) {
        if (bytes <= 0) return;
        try {
            CaptureManager captures = captures();
            long sessionId = captures.recordFrame(PacketDirection.OUTGOING, bytes);
            if (sessionId == CaptureManager.NO_SESSION) return;

            PendingPacket pending = pollPacket(channel, sessionId);
            if (pending != null) captures.attributeFrame(PacketDirection.OUTGOING, sessionId, pending.packetName(), bytes);
        } catch (RuntimeException ignored) {}
    }

    private static void sniff(PacketSniffer sniffer, PacketDirection direction, String packetName, Packet<?> packet) {
        // Non-matching packets are filtered out before chat capacity is checked, so only matching
        // packets can reach skipSniffPacket.
        if (!sniffer.matches(packetName)) return;
        if (PacketProfilerChat.canAcceptSniff()) sniffer.observe(direction, packetName, packet).ifPresent(PacketProfilerChat::sniff);
        else PacketProfilerChat.skipSniffPacket();
    }

    private static CaptureManager captures() {
        return PacketProfilerRuntime.captures();
    }

    private static String packetName(Packet<?> packet) {
        // The cache is keyed by class, so the name computed for the first packet of a class is
        // reused for every later packet of that class.
        return PACKET_NAMES.computeIfAbsent(packet.getClass(), ignored -> PacketNames.displayName(packet));
    }

    /**
     * Returns n + 2 for a bundle with n sub-packets and 1 for anything else. The check before each
     * increment keeps the count from overflowing.
     */
    static int incomingFrameCount(Packet<?> packet) {
        if (packet instanceof BundlePacket<?> bundle) {
            // Two delimiter frames plus one frame per sub-packet, capped at Integer.MAX_VALUE.
            int frameCount = 2;
            for (Packet<?> ignored : bundle.subPackets()) {
                if (frameCount == Integer.MAX_VALUE) return frameCount;
                frameCount++;
            }
            return frameCount;
        }
        return 1;
    }

    /**
     * Polls until expectedFrames frames from the given session are matched or the queue empties;
     * frames from another session are removed and discarded. Example: with queue [s1:100, s2:40,
     * s2:20, s2:10], session s2 and three expected frames, s1 is dropped and 70 is returned.
     * Returns 0 when the channel never got a queue.
     */
    private static long pollFrames(Channel channel, long sessionId, int expectedFrames) {
        ConcurrentLinkedQueue<PendingFrame> frames = channel.attr(INCOMING_FRAMES).get();
        if (frames == null) return 0L;
        long bytes = 0L;
        int matchedFrames = 0;
        while (matchedFrames < expectedFrames) {
            PendingFrame frame = frames.poll();
            if (frame == null) break;
            if (frame.sessionId() == sessionId) {
                bytes += frame.bytes();
                matchedFrames++;
            }
        }
        return bytes;
    }

    /**
     * Removes pending packets from other sessions until one from this session turns up, returning
     * null if the queue runs dry.
     */
    private static PendingPacket pollPacket(Channel channel, long sessionId) {
        ConcurrentLinkedQueue<PendingPacket> packets = channel.attr(OUTGOING_PACKETS).get();
        if (packets == null) return null;
        PendingPacket packet;
        while ((packet = packets.poll()) != null) {
            if (packet.sessionId() == sessionId) return packet;
        }
        return null;
    }

    /**
     * Creates a channel's queue lazily. If another thread stores one first, setIfAbsent returns
     * that queue and both callers share it.
     */
    private static <T> ConcurrentLinkedQueue<T> queue(Channel channel, AttributeKey<ConcurrentLinkedQueue<T>> key) {
        Attribute<ConcurrentLinkedQueue<T>> attribute = channel.attr(key);
        ConcurrentLinkedQueue<T> existing = attribute.get();
        if (existing != null) return existing;

        ConcurrentLinkedQueue<T> created = new ConcurrentLinkedQueue<>();
        ConcurrentLinkedQueue<T> raced = attribute.setIfAbsent(created);
        return raced == null ? created : raced;
    }

    /**
     * Tagging entries with the session id lets later polls drop leftovers from an earlier capture.
     */
    private record PendingFrame(long sessionId, int bytes) {}
    private record PendingPacket(long sessionId, String packetName) {}
}
