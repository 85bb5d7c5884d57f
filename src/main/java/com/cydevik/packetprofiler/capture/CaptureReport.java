package com.cydevik.packetprofiler.capture;

import java.util.List;

/** Immutable capture summary consumed by presentation and persistence layers. */
public record CaptureReport(
        CaptureMode mode,
        long elapsedNanos,
        List<PacketUsage> incomingPackets,
        List<PacketUsage> outgoingPackets,
        long incomingBytes,
        long outgoingBytes,
        PeakRate peakRate) {

    /**
     * Sums per-type counts; the unattributed row always contributes zero packets.
     */
    public long incomingCount() {
        return incomingPackets.stream().mapToLong(PacketUsage::packetCount).sum();
    }

    public long outgoingCount() {
        return outgoingPackets.stream().mapToLong(PacketUsage::packetCount).sum();
    }

    /** Returns total captured bytes across both directions. */
    public long totalBytes() {
        // These are raw frame totals, which can exceed the attributed per-packet bytes; the gap
        // appears as an unattributed row.
        return incomingBytes + outgoingBytes;
    }
}
