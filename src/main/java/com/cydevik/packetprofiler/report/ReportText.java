/*
 * Renders a capture report as plain text. full and concise share build, which writes a header with
 * the capture time, mode and duration, followed by either byte totals or packet counts with the
 * peak rate. It then writes one section per direction; the two variants differ only in whether
 * each section lists every packet type or just the first six. duration, compactSize and count are
 * also used by the chat output, and every number uses Locale.US, so separators do not depend on
 * the default locale.
 */
package com.cydevik.packetprofiler.report;

import com.cydevik.packetprofiler.capture.CaptureReport;
import com.cydevik.packetprofiler.capture.PacketDirection;
import com.cydevik.packetprofiler.capture.PacketUsage;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public final class ReportText {
    /**
     * The trailing z adds the zone's short name, so the time can be read correctly outside the
     * zone it was taken in.
     */
    private static final DateTimeFormatter CAPTURED_AT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.ROOT);

    private ReportText() {
    }

    public static String full(CaptureReport report, long capturedAtMillis, ZoneId zoneId) {
        return build(report, capturedAtMillis, zoneId, true);
    }

    public static String concise(CaptureReport report, long capturedAtMillis, ZoneId zoneId) {
        return build(report, capturedAtMillis, zoneId, false);
    }

    private static String build(CaptureReport report, long capturedAtMillis, ZoneId zoneId, boolean full) {
        StringBuilder output = new StringBuilder(2048);
        line(output, "PACKETPROFILER REPORT");
        line(output, "Captured: " + CAPTURED_AT.format(Instant.ofEpochMilli(capturedAtMillis).atZone(zoneId)));
        line(output, "Mode: " + report.mode().displayName());
        line(output, "Duration: " + duration(report.elapsedNanos()));

        if (report.mode().measuresBandwidth()) {
            line(output, "Total: " + size(report.totalBytes()));
            line(output, "Incoming: " + size(report.incomingBytes()));
            line(output, "Outgoing: " + size(report.outgoingBytes()));
        } else {
            // The totals are the report's sums of its per-type counts.
            line(output, "Total packets: " + count(report.incomingCount() + report.outgoingCount()));
            line(output, "Incoming packets: " + count(report.incomingCount()));
            line(output, "Outgoing packets: " + count(report.outgoingCount()));
            if (report.peakRate().packetsPerSecond() > 0L) {
                line(output, "Peak one-second rate: " + count(report.peakRate().packetsPerSecond()) + " "
                        + report.peakRate().direction().displayName().toLowerCase(Locale.ROOT)
                        + " " + report.peakRate().packetName());
            }
        }

        // A blank line separates the header from each direction section.
        output.append('\n');
        appendDirection(output, PacketDirection.INCOMING, report.incomingPackets(), report.incomingBytes(), report, full);
        output.append('\n');
        appendDirection(output, PacketDirection.OUTGOING, report.outgoingPackets(), report.outgoingBytes(), report, full);
        return output.toString();
    }

    /**
     * An empty list prints "(none)" and returns before the table header and the hidden-types line.
     * Percentages are relative to directionBytes and use two decimals, so 1,024 of 4,096 bytes
     * shows "25.00%".
     */
    private static void appendDirection(StringBuilder output, PacketDirection direction, List<PacketUsage> packets,
            long directionBytes, CaptureReport report, boolean full) {
        line(output, direction.displayName().toUpperCase(Locale.ROOT));
        List<PacketUsage> displayed = full ? packets : packets.stream().limit(6).toList();
        if (displayed.isEmpty()) {
            line(output, "(none)");
            return;
        }

        if (report.mode().measuresBandwidth()) {
            line(output, "Packet | Count | Bandwidth | Direction");
            for (PacketUsage usage : displayed) {
                // Guards against dividing by zero when the direction carried no bytes.
                double percentage = directionBytes == 0L ? 0.0 : usage.bytes() * 100.0 / directionBytes;
                output
                        .append(usage.packetName())
                        .append(" | ")
                        .append(count(usage.packetCount()))
                        .append(" | ")
                        .append(size(usage.bytes()))
                        .append(" | ")
                        .append(String.format(Locale.US, "%.2f%%", percentage))
                        .append('\n');
            }
        } else {
            line(output, "Packet | Count");
            for (PacketUsage usage : displayed) {
                output
                        .append(usage.packetName())
                        .append(" | ")
                        .append(count(usage.packetCount()))
                        .append('\n');
            }
        }

        // Always zero for full reports; for a concise report, 9 types leave 3 hidden.
        int hidden = packets.size() - displayed.size();
        if (hidden > 0) {
            line(output, "... " + hidden + " more packet types");
        }
    }

    public static String duration(long nanos) {
        // Negative input is clamped to zero; 1,500,000,000 ns gives "1.50s".
        return String.format(Locale.US, "%.2fs", Math.max(0L, nanos) / 1_000_000_000.0);
    }

    /**
     * Shows the exact byte count with grouping plus mebibytes: 1,572,864 gives "1,572,864 bytes
     * (1.50 MiB)". Unlike compactSize, this does not clamp negative values.
     */
    public static String size(long bytes) {
        double mebibytes = bytes / 1_048_576.0;
        return count(bytes) + " bytes ("
                + String.format(Locale.US, "%.2f", mebibytes) + " MiB)";
    }

    /**
     * After clamping negatives to zero, picks the largest binary unit the value reaches: 1,023
     * gives "1,023 B" and 1,536 gives "1.50 KiB".
     */
    public static String compactSize(long bytes) {
        long safeBytes = Math.max(0L, bytes);
        if (safeBytes < 1_024L) {
            return count(safeBytes) + " B";
        }
        if (safeBytes < 1_048_576L) {
            return String.format(Locale.US, "%.2f KiB", safeBytes / 1_024.0);
        }
        if (safeBytes < 1_073_741_824L) {
            return String.format(Locale.US, "%.2f MiB", safeBytes / 1_048_576.0);
        }
        return String.format(Locale.US, "%.2f GiB", safeBytes / 1_073_741_824.0);
    }

    /**
     * Groups thousands with commas, so 1234567 becomes "1,234,567".
     */
    public static String count(long value) {
        return String.format(Locale.US, "%,d", value);
    }

    private static void line(StringBuilder output, String text) {
        output.append(text).append('\n');
    }
}
