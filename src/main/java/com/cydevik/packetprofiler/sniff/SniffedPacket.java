/*
 * Pairs a watched packet's name and direction with its formatted fields.
 */
package com.cydevik.packetprofiler.sniff;

import com.cydevik.packetprofiler.capture.PacketDirection;

import java.util.List;

public record SniffedPacket(PacketDirection direction, String packetName, List<PacketField> fields) {
}
