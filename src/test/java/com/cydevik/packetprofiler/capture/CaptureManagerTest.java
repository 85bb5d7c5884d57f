/*
 * Unit tests for CaptureManager, driven by a clock the test sets by hand. They check how finished
 * reports rank packet types and how the peak one-second rate is found.
 */
package com.cydevik.packetprofiler.capture;

import static com.cydevik.packetprofiler.capture.PacketDirection.INCOMING;
import static com.cydevik.packetprofiler.capture.PacketDirection.OUTGOING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CaptureManagerTest {
    /**
     * Nanoseconds per millisecond; record turns millisecond times into the nanosecond values the
     * clock returns.
     */
    private static final long MILLIS = 1_000_000L;

    private long now;
    /**
     * The manager reads time only through this supplier, so a test moves time by assigning now.
     */
    private final CaptureManager captures = new CaptureManager(() -> now);

    @Test
    void bandwidthRanksByBytesWithTheUnattributedRest() {
        captures.start(CaptureMode.BANDWIDTH, null);
        // The value returned by recordFrame is passed back when attributing bytes, which ties each
        // attribution to this capture.
        long session = captures.recordFrame(INCOMING, 400);
        captures.recordFrame(INCOMING, 300);
        captures.attributeFrames(INCOMING, session, "C", 100);
        captures.attributeFrames(INCOMING, session, "B", 300);
        // Frames total 700 incoming bytes and 500 are attributed. The remaining 200 appear as an
        // unattributed row with count 0.
        captures.attributeFrames(INCOMING, session, "A", 100);
        // More attributed than framed leaves no unattributed row.
        captures.attributeFrame(OUTGOING, captures.recordFrame(OUTGOING, 100), "D", 150);
        CaptureReport report = captures.stop().orElseThrow();

        // B leads on bytes. The rows tied at 100 go A then C by name.
        assertEquals(List.of(new PacketUsage("B", 1, 300), new PacketUsage("<unattributed>", 0, 200),
                new PacketUsage("A", 1, 100), new PacketUsage("C", 1, 100)), report.incomingPackets());
        assertEquals(List.of(new PacketUsage("D", 1, 150)), report.outgoingPackets());
        // The total is framed bytes, 700 in plus 100 out, not the 150 attributed to D.
        assertEquals(800, report.totalBytes());
    }

    @Test
    void countsRankByCountThenName() {
        captures.start(CaptureMode.STANDARD, null);
        for (String name : List.of("Z", "Y", "X", "X")) captures.recordPacket(INCOMING, name);
        assertEquals(List.of(new PacketUsage("X", 2, 0), new PacketUsage("Y", 1, 0), new PacketUsage("Z", 1, 0)),
                captures.stop().orElseThrow().incomingPackets());
    }

    @Test
    void peakIsTheMostOfOneTypeAndDirectionWithinOneSecond() {
        captures.start(CaptureMode.MAX, null);
        for (long at : new long[] {0, 100, 950}) record(at, INCOMING, "A");
        record(200, OUTGOING, "A");
        // By 1.5 s only the one at 0.95 s is left in the window, so A reaches 3 again, not 5.
        for (long at : new long[] {1500, 1500}) record(at, INCOMING, "A");
        for (long at : new long[] {1500, 1500}) record(at, OUTGOING, "B");
        // Peaks are counted per direction and type. Outgoing A reaches 1 and outgoing B 2, so
        // incoming A's 3 wins.
        assertEquals(new PeakRate(INCOMING, "A", 3), captures.stop().orElseThrow().peakRate());
    }

    private void record(long atMillis, PacketDirection direction, String name) {
        now = atMillis * MILLIS;
        captures.recordPacket(direction, name);
    }
}
