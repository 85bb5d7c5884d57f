/*
 * Holds one field's name and its formatted, possibly redacted, text value.
 */
package com.cydevik.packetprofiler.sniff;

public record PacketField(String name, String value) {
}
