package com.cydevik.packetprofiler.capture;

/** Aggregated usage for one concrete packet type. */
public record PacketUsage(String packetName, long packetCount, long bytes) {
}
