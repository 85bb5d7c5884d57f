package com.cydevik.packetprofiler.capture;

/** Highest measured packet rate for one packet type. */
public record PeakRate(PacketDirection direction, String packetName, long packetsPerSecond) {
    /**
     * Zero rate, so the first recorded packet (rate at least 1) always replaces it.
     */
    public static PeakRate empty() {
        return new PeakRate(PacketDirection.INCOMING, "N/A", 0L);
    }
}
