package com.cydevik.packetprofiler.capture;

/** Direction of packets in a capture report. */
public enum PacketDirection {
    /**
     * CaptureSession sends anything that is not INCOMING to the outgoing maps.
     */
    INCOMING("Incoming"),
    OUTGOING("Outgoing");

    private final String displayName;

    PacketDirection(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
