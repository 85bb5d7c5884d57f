/*
 * Formats profiler output as styled chat lines and delivers them through a bounded, thread-safe
 * queue. notice, error, help, sniff and report build each line with prefixed and hand it to offer,
 * which reserves a slot in the QUEUED counter and counts a drop once 512 lines are waiting. drain
 * later polls at most 12 lines per call, sends them to the local player as system messages, and
 * reports dropped lines or dropped sniff packets when it has room left. canAcceptSniff and
 * skipSniffPacket let a sniffing caller refuse a packet before formatting it and still have that
 * refusal reported.
 */
package com.cydevik.packetprofiler.presentation;

import com.cydevik.packetprofiler.capture.CaptureReport;
import com.cydevik.packetprofiler.capture.PacketDirection;
import com.cydevik.packetprofiler.capture.PacketUsage;
import com.cydevik.packetprofiler.report.ReportText;
import com.cydevik.packetprofiler.sniff.PacketField;
import com.cydevik.packetprofiler.sniff.SniffedPacket;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class PacketProfilerChat {
    private static final Style PRIMARY = Style.EMPTY.withColor(TextColor.fromRgb(0xA87CFF));
    private static final Style LIGHT = Style.EMPTY.withColor(TextColor.fromRgb(0xCBC8D0));
    private static final Style MUTED = Style.EMPTY.withColor(TextColor.fromRgb(0x85808D));
    private static final Style INCOMING = Style.EMPTY.withColor(TextColor.fromRgb(0xFF646E));
    private static final Style OUTGOING = Style.EMPTY.withColor(TextColor.fromRgb(0x69F06F));
    private static final Style ERROR = Style.EMPTY.withColor(TextColor.fromRgb(0xFF646E));

    private static final ConcurrentLinkedQueue<Component> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * Mirrors the queue length so offer and canAcceptSniff need not call
     * ConcurrentLinkedQueue.size(), which traverses the queue. It is raised before an add and
     * lowered after a poll, so it can briefly exceed the real length but never falls below it.
     */
    private static final AtomicInteger QUEUED = new AtomicInteger();
    /**
     * Lines refused by offer; drain reports this count and resets it.
     */
    private static final AtomicLong DROPPED_LINES = new AtomicLong();
    /**
     * Sniffed packets refused before formatting, counted by skipSniffPacket.
     */
    private static final AtomicLong DROPPED_SNIFF_PACKETS = new AtomicLong();
    private static final int MAX_QUEUED_LINES = 512;
    /**
     * Sniffs are admitted only below 384 queued lines, leaving 128 of the 512 slots for the lines
     * an admitted packet and other messages add.
     */
    private static final int SNIFF_ADMISSION_LIMIT = 384;
    private static final int LINES_PER_TICK = 12;

    private PacketProfilerChat() {
    }

    public static void notice(String message) {
        offer(prefixed(Component.literal(message).setStyle(LIGHT)));
    }

    public static void error(String message) {
        offer(prefixed(Component.literal(message).setStyle(ERROR)));
    }

    public static void help() {
        offer(prefixed(Component.literal("PacketProfiler commands").setStyle(PRIMARY)));
        command("/packetprofiler", "start or stop a packet-count capture");
        command("/packetprofiler max [duration]", "capture all packet types");
        command("/packetprofiler bandwidth [duration] [-verbose]", "measure protocol-frame bandwidth");
        command("/packetprofiler packetsniff <packetname>", "inspect sanitized fields until stopped");
        command("/packetprofiler logging", "toggle persistent aggregate reports");
        command("/packetprofiler help", "show this menu");

        offer(prefixed(Component.literal("Most commands support duration.").setStyle(PRIMARY)));
        offer(prefixed(Component.literal("  Use h, m or s (example: 3h49m5s).").setStyle(LIGHT)));
        offer(prefixed(Component.literal("  That runs for 3 hours, 49 minutes and 5 seconds.").setStyle(MUTED)));
    }

    /**
     * Emits a header with direction and packet name, then one line per field, or a single
     * placeholder line when there are none. Admission is not rechecked here, so a packet with many
     * fields can still reach the 512 cap and lose individual lines.
     */
    public static void sniff(SniffedPacket packet) {
        Style directionStyle = directionStyle(packet.direction());
        offer(prefixed(Component.literal(packet.direction().displayName() + " ").setStyle(directionStyle)
                .append(Component.literal(packet.packetName()).setStyle(LIGHT))));

        if (packet.fields().isEmpty()) {
            offer(prefixed(Component.literal("  - No instance fields").setStyle(MUTED)));
            return;
        }

        for (PacketField field : packet.fields()) {
            offer(prefixed(Component.literal("  - " + field.name() + ": ").setStyle(MUTED)
                    .append(Component.literal(field.value()).setStyle(LIGHT))));
        }
    }

    /**
     * Reads the counter without reserving anything, so concurrent callers may both pass and
     * together push past 384; offer's 512 cap still bounds the queue.
     */
    public static boolean canAcceptSniff() {
        return QUEUED.get() < SNIFF_ADMISSION_LIMIT;
    }

    public static void skipSniffPacket() {
        DROPPED_SNIFF_PACKETS.incrementAndGet();
    }

    /**
     * Bandwidth modes print byte totals and per-direction shares and then return early, so the
     * packet-count lists and the peak-rate line appear only for count modes.
     */
    public static void report(CaptureReport report) {
        offer(prefixed(Component.literal(title(report.mode().displayName()) + " capture ran for ").setStyle(LIGHT)
                .append(Component.literal(ReportText.duration(report.elapsedNanos())).setStyle(PRIMARY))));

        if (report.mode().measuresBandwidth()) {
            offer(prefixed(Component.literal("Total: ").setStyle(PRIMARY)
                    .append(Component.literal(ReportText.compactSize(report.totalBytes())).setStyle(LIGHT))));
            appendBandwidth(PacketDirection.INCOMING, report.incomingPackets(), report.incomingBytes(), report.totalBytes(),
                    report.mode().verboseChat());
            appendBandwidth(PacketDirection.OUTGOING, report.outgoingPackets(), report.outgoingBytes(), report.totalBytes(),
                    report.mode().verboseChat());
            return;
        }

        appendCounts(PacketDirection.INCOMING, report.incomingPackets(), report.mode().verboseChat());
        appendCounts(PacketDirection.OUTGOING, report.outgoingPackets(), report.mode().verboseChat());

        // The peak line is omitted when the rate is zero or negative.
        if (report.peakRate().packetsPerSecond() > 0L) {
            offer(prefixed(Component.literal("Peak 1-second window: ").setStyle(MUTED)
                    .append(Component.literal(ReportText.count(report.peakRate().packetsPerSecond()) + "x ").setStyle(LIGHT))
                    .append(Component.literal(report.peakRate().direction().displayName() + " - ")
                            .setStyle(directionStyle(report.peakRate().direction())))
                    .append(Component.literal(report.peakRate().packetName()).setStyle(LIGHT))));
        }
    }

    /**
     * Does nothing while there is no local player and leaves queued lines in place; meanwhile
     * offer keeps dropping anything beyond 512.
     */
    public static void drain() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        int sent = 0;
        while (sent < LINES_PER_TICK) {
            Component component = QUEUE.poll();
            if (component == null) {
                break;
            }
            QUEUED.decrementAndGet();
            client.player.sendSystemMessage(component);
            sent++;
        }

        // When all 12 slots were used, both counters are kept for a later call with room for the
        // skip notice.
        if (sent >= LINES_PER_TICK) {
            return;
        }
        // getAndSet reads and clears the count in one step, so drops recorded while this call runs
        // are kept for the next notice.
        long droppedPackets = DROPPED_SNIFF_PACKETS.getAndSet(0L);
        long droppedLines = droppedPackets > 0L ? 0L : DROPPED_LINES.getAndSet(0L);
        if (droppedPackets > 0L || droppedLines > 0L) {
            // Only one kind is reported, and dropped sniff packets take priority over dropped
            // lines, which wait for a later call.
            String details = droppedPackets > 0L
                    ? droppedPackets + " PacketSniff packets"
                    : droppedLines + " chat lines";
            // The notice is sent directly rather than through offer, so it cannot itself be
            // dropped. Because sent is below 12 here, each call still sends at most 12 messages.
            client.player.sendSystemMessage(prefixed(Component.literal("Skipped " + details + " to keep chat responsive.")
                    .setStyle(ERROR)));
        }
    }

    /**
     * The total is summed over every type in the list, even when only six are shown. Unless
     * exhaustive, only the first six entries in list order are printed; for 10 types that is six
     * lines plus "+4 more packet types".
     */
    private static void appendCounts(PacketDirection direction, List<PacketUsage> packets, boolean exhaustive) {
        Style style = directionStyle(direction);
        long count = packets.stream().mapToLong(PacketUsage::packetCount).sum();
        offer(prefixed(Component.literal(direction.displayName() + ": ").setStyle(style)
                .append(Component.literal(ReportText.count(count) + " packets").setStyle(LIGHT))));

        List<PacketUsage> visible = exhaustive ? packets : packets.stream().limit(6).toList();
        if (visible.isEmpty()) {
            offer(prefixed(Component.literal("  - No packets captured").setStyle(MUTED)));
        }
        for (PacketUsage usage : visible) {
            offer(prefixed(Component.literal("  - " + ReportText.count(usage.packetCount()) + "x ").setStyle(style)
                    .append(Component.literal(usage.packetName()).setStyle(LIGHT))));
        }
        if (!exhaustive && packets.size() > visible.size()) {
            offer(prefixed(Component.literal("  - +" + (packets.size() - visible.size()) + " more packet types")
                    .setStyle(MUTED)));
        }
    }

    /**
     * The summary line gives the direction's share of totalBytes. Verbose mode adds two lines per
     * type, whose percentage is relative to directionBytes instead, so 512 of 2,048 incoming bytes
     * reads 25.0% whatever the overall total.
     */
    private static void appendBandwidth(PacketDirection direction, List<PacketUsage> packets, long directionBytes, long totalBytes,
            boolean verbose) {
        Style style = directionStyle(direction);
        offer(prefixed(Component.literal(direction.displayName() + ": ").setStyle(style)
                .append(Component.literal(ReportText.compactSize(directionBytes)).setStyle(LIGHT))
                .append(Component.literal("  ·  " + percentage(directionBytes, totalBytes)).setStyle(MUTED))));

        if (!verbose) {
            return;
        }
        if (packets.isEmpty()) {
            offer(prefixed(Component.literal("  No packets captured").setStyle(MUTED)));
        }
        for (PacketUsage usage : packets) {
            // Shown as 0.0 when the direction carried no bytes, instead of dividing by zero.
            double percentage = directionBytes == 0L ? 0.0 : usage.bytes() * 100.0 / directionBytes;
            String details = ReportText.count(usage.packetCount()) + "x  ·  "
                    + ReportText.compactSize(usage.bytes())
                    + String.format(Locale.US, "  ·  %.1f%%", percentage);
            offer(prefixed(Component.literal("  " + usage.packetName()).setStyle(LIGHT)));
            offer(prefixed(Component.literal("    " + details).setStyle(MUTED)));
        }
    }

    private static void command(String command, String description) {
        offer(prefixed(Component.literal(command).setStyle(LIGHT)));
        offer(prefixed(Component.literal("  " + title(description)).setStyle(MUTED)));
    }

    /**
     * Locale.US keeps the decimal mark a dot, so 1 of 3 gives "33.3%" and a zero total gives
     * "0.0%".
     */
    private static String percentage(long part, long total) {
        double value = total == 0L ? 0.0 : part * 100.0 / total;
        return String.format(Locale.US, "%.1f%%", value);
    }

    /**
     * Upper-cases only the first character, so "start or stop" becomes "Start or stop". An empty
     * string is returned unchanged, since charAt(0) would throw.
     */
    private static String title(String value) {
        return value.isEmpty() ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Every value other than INCOMING gets the outgoing colour.
     */
    private static Style directionStyle(PacketDirection direction) {
        return direction == PacketDirection.INCOMING ? INCOMING : OUTGOING;
    }

    private static MutableComponent prefixed(Component body) {
        return prefix().append(body);
    }

    /**
     * A new prefix is built for each line because MutableComponent.append adds to the component it
     * is called on; a shared prefix would collect every body appended to it.
     */
    private static MutableComponent prefix() {
        return Component.literal("[PacketProfiler] ").setStyle(PRIMARY);
    }

    /**
     * The counter is raised before the add so that concurrent callers each reserve a distinct
     * slot. The caller that sees 513 gives its slot back and is counted as a dropped line.
     */
    private static void offer(Component component) {
        int size = QUEUED.incrementAndGet();
        if (size > MAX_QUEUED_LINES) {
            QUEUED.decrementAndGet();
            DROPPED_LINES.incrementAndGet();
            return;
        }
        QUEUE.add(component);
    }
}
