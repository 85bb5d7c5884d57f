/*
 * Lists the four capture types. Each one fixes a chat label and two flags: whether bytes are
 * measured per frame instead of packets being counted, and the verbose flag returned by
 * verboseChat. MAX and BANDWIDTH_VERBOSE set the verbose flag.
 */
package com.cydevik.packetprofiler.capture;

/** Supported profiler capture types. */
public enum CaptureMode {
    STANDARD("standard", false, false),
    MAX("max", false, true),
    BANDWIDTH("bandwidth", true, false),
    BANDWIDTH_VERBOSE("bandwidth verbose", true, true);

    private final String displayName;
    private final boolean bandwidth;
    private final boolean verbose;

    CaptureMode(String displayName, boolean bandwidth, boolean verbose) {
        this.displayName = displayName;
        this.bandwidth = bandwidth;
        this.verbose = verbose;
    }

    public String displayName() {
        return displayName;
    }

    public boolean measuresBandwidth() {
        return bandwidth;
    }

    public boolean verboseChat() {
        return verbose;
    }
}
