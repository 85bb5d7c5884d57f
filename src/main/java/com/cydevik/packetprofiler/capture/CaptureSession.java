/*
 * Accumulates per-packet counts, per-direction byte totals and a peak rate for one capture, then
 * freezes them into a CaptureReport. Writers pass through enter and leave on writerGate, whose
 * sign bit means open and whose low 31 bits count writers in flight. closeAndSnapshot clears the
 * sign bit and spins until the count reaches zero, so the snapshot includes every admitted write.
 * In bandwidth modes, recordFrame adds raw direction bytes and attributeFrames adds named bytes,
 * and any gap between the two is reported as unattributed.
 */
package com.cydevik.packetprofiler.capture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.LongSupplier;

/**
 * One capture generation. Packet-triggered writers are admitted only while the high bit is set,
 * which lets completion close admission and wait for in-flight writers without ever blocking them.
 */
final class CaptureSession {
    private static final int ACTIVE_MASK = Integer.MIN_VALUE;
    private static final int WRITER_COUNT_MASK = Integer.MAX_VALUE;
    private static final String UNATTRIBUTED = "<unattributed>";

    private final long id;
    private final CaptureMode mode;
    private final long startedAtNanos;
    private final long stopAtNanos;
    private final LongSupplier nanoTime;
    /**
     * Starts as the sign bit alone, which means open with zero writers in flight.
     */
    private final AtomicInteger writerGate = new AtomicInteger(ACTIVE_MASK);
    private final ConcurrentHashMap<String, UsageCounter> incoming = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, UsageCounter> outgoing = new ConcurrentHashMap<>();
    private final AtomicLong incomingBytes = new AtomicLong();
    private final AtomicLong outgoingBytes = new AtomicLong();
    private final PacketRateTracker rateTracker = new PacketRateTracker();

    CaptureSession(long id, CaptureMode mode, long startedAtNanos, long stopAtNanos, LongSupplier nanoTime) {
        this.id = id;
        this.mode = mode;
        this.startedAtNanos = startedAtNanos;
        this.stopAtNanos = stopAtNanos;
        this.nanoTime = nanoTime;
    }

    long id() {
        return id;
    }

    CaptureMode mode() {
        return mode;
    }

    boolean isDue(long nowNanos) {
        // The subtraction form stays correct even if nanoTime values wrap around, and
        // Long.MAX_VALUE marks a capture with no deadline.
        return stopAtNanos != Long.MAX_VALUE && nowNanos - stopAtNanos >= 0L;
    }

    void recordPacket(PacketDirection direction, String packetName) {
        if (!enter()) {
            return;
        }
        try {
            // Counting mode passes zero bytes, so UsageCounter only increments the packet count.
            usageMap(direction)
                    .computeIfAbsent(cleanName(packetName), ignored -> new UsageCounter())
                    .recordPacket(0L);
            rateTracker.record(direction, cleanName(packetName), nanoTime.getAsLong());
        } finally {
            leave();
        }
    }

    boolean recordFrame(PacketDirection direction, long sessionId, int bytes) {
        // The id and size checks come before enter, so rejected frames never touch the gate.
        if (sessionId != id || bytes <= 0 || !enter()) {
            return false;
        }
        try {
            byteCounter(direction).addAndGet(bytes);
        } finally {
            leave();
        }
        return true;
    }

    void attributeFrames(PacketDirection direction, long sessionId, String packetName, long bytes) {
        if (sessionId != id || bytes <= 0 || !enter()) {
            return;
        }
        try {
            String name = cleanName(packetName);
            // These bytes feed the per-packet totals, while recordFrame has already raised the
            // direction total; snapshot reports the difference as unattributed.
            usageMap(direction)
                    .computeIfAbsent(name, ignored -> new UsageCounter())
                    .recordPacket(bytes);
            rateTracker.record(direction, name, nanoTime.getAsLong());
        } finally {
            leave();
        }
    }

    CaptureReport closeAndSnapshot(long nowNanos) {
        // Admission must close and drain before the counters are read, or a write in progress
        // could land after the snapshot.
        closeAndAwait();
        // Clamped so a clock reading earlier than the start never yields a negative elapsed time.
        long elapsed = Math.max(0L, nowNanos - startedAtNanos);
        long incomingTotal = incomingBytes.get();
        long outgoingTotal = outgoingBytes.get();
        return new CaptureReport(
                mode,
                elapsed,
                snapshot(incoming, incomingTotal),
                snapshot(outgoing, outgoingTotal),
                incomingTotal,
                outgoingTotal,
                rateTracker.peak());
    }

    private List<PacketUsage> snapshot(Map<String, UsageCounter> source, long directionBytes) {
        List<PacketUsage> result = new ArrayList<>(source.size() + 1);
        long attributedBytes = 0L;
        for (Map.Entry<String, UsageCounter> entry : source.entrySet()) {
            UsageCounter value = entry.getValue();
            long bytes = value.bytes.sum();
            attributedBytes += bytes;
            result.add(new PacketUsage(entry.getKey(), value.packetCount.sum(), bytes));
        }

        // Example: 1_000 frame bytes with 700 attributed to names gives a 300-byte unattributed
        // row; if attribution meets or exceeds the frame total, no row is added.
        long missingBytes = Math.max(0L, directionBytes - attributedBytes);
        if (missingBytes > 0L) {
            result.add(new PacketUsage(UNATTRIBUTED, 0L, missingBytes));
        }

        // Bandwidth reports rank by bytes and counting reports by packet count, both descending,
        // with the name breaking ties so the order is deterministic.
        Comparator<PacketUsage> comparator = mode.measuresBandwidth()
                ? Comparator.comparingLong(PacketUsage::bytes).reversed().thenComparing(PacketUsage::packetName)
                : Comparator.comparingLong(PacketUsage::packetCount).reversed().thenComparing(PacketUsage::packetName);
        result.sort(comparator);
        return List.copyOf(result);
    }

    private ConcurrentHashMap<String, UsageCounter> usageMap(PacketDirection direction) {
        return direction == PacketDirection.INCOMING ? incoming : outgoing;
    }

    private AtomicLong byteCounter(PacketDirection direction) {
        return direction == PacketDirection.INCOMING ? incomingBytes : outgoingBytes;
    }

    private static String cleanName(String packetName) {
        return packetName == null || packetName.isBlank() ? UNATTRIBUTED : packetName;
    }

    private boolean enter() {
        while (true) {
            int state = writerGate.get();
            // Refuses when close has cleared the sign bit, or when the 31-bit count is full, since
            // one more increment would then carry into the sign bit.
            if ((state & ACTIVE_MASK) == 0 || (state & WRITER_COUNT_MASK) == Integer.MAX_VALUE) {
                return false;
            }
            // Retries on contention without blocking; a successful CAS both confirms the gate is
            // open and counts this writer.
            if (writerGate.compareAndSet(state, state + 1)) {
                return true;
            }
        }
    }

    private void leave() {
        // Each successful enter is paired with this decrement in a finally block; without it,
        // closeAndAwait would spin forever.
        writerGate.decrementAndGet();
    }

    private void closeAndAwait() {
        int state;
        // Clears only the sign bit and keeps the writer count. If the bit is already clear,
        // another closer got there first and this call only waits.
        do {
            state = writerGate.get();
            if ((state & ACTIVE_MASK) == 0) {
                break;
            }
        } while (!writerGate.compareAndSet(state, state & WRITER_COUNT_MASK));

        // Zero means closed with no writers; writers hold the gate only for a few counter updates,
        // so spinning stays short.
        while (writerGate.get() != 0) {
            Thread.onSpinWait();
        }
    }

    /**
     * LongAdder keeps contended increments cheap for frequent packet names; the sums are read only
     * after the gate has drained.
     */
    private static final class UsageCounter {
        private final LongAdder packetCount = new LongAdder();
        private final LongAdder bytes = new LongAdder();

        private void recordPacket(long frameBytes) {
            packetCount.increment();
            if (frameBytes > 0L) {
                bytes.add(frameBytes);
            }
        }
    }

    private static final class PacketRateTracker {
        /**
         * Twenty 50 ms buckets form a one-second sliding window, so each rolling count is packets
         * per second for one name and direction.
         */
        private static final long BUCKET_NANOS = 50_000_000L;
        private static final int BUCKET_COUNT = 20;

        private final List<Map<RateKey, Integer>> buckets = new ArrayList<>(BUCKET_COUNT);
        private final Map<RateKey, Long> rolling = new HashMap<>();
        private long currentBucket = Long.MIN_VALUE;
        private PeakRate peak = PeakRate.empty();

        private PacketRateTracker() {
            for (int index = 0; index < BUCKET_COUNT; index++) {
                buckets.add(new HashMap<>());
            }
        }

        /**
         * Synchronized because its plain HashMaps are shared by all writer threads.
         */
        synchronized void record(PacketDirection direction, String packetName, long nowNanos) {
            long targetBucket = Math.floorDiv(nowNanos, BUCKET_NANOS);
            advance(targetBucket);
            RateKey key = new RateKey(direction, packetName);
            int bucketIndex = Math.floorMod(targetBucket, BUCKET_COUNT);
            buckets.get(bucketIndex).merge(key, 1, Integer::sum);
            long current = rolling.merge(key, 1L, Long::sum);
            // Example: 30 packets of one name within the last second make its rolling count 30. It
            // replaces the peak only if strictly greater, so the first key to reach a tied value
            // keeps it.
            if (current > peak.packetsPerSecond()) {
                peak = new PeakRate(direction, packetName, current);
            }
        }

        synchronized PeakRate peak() {
            return peak;
        }

        private void advance(long targetBucket) {
            if (currentBucket == Long.MIN_VALUE) {
                currentBucket = targetBucket;
                return;
            }
            // A timestamp at or behind the current bucket does not move the window; the packet is
            // still added to its ring slot and rolling total.
            if (targetBucket <= currentBucket) {
                return;
            }
            long steps = targetBucket - currentBucket;
            // A gap of a full second or more leaves nothing inside the window, so everything is
            // reset at once.
            if (steps >= BUCKET_COUNT) {
                buckets.forEach(Map::clear);
                rolling.clear();
                currentBucket = targetBucket;
                return;
            }
            for (long step = 1L; step <= steps; step++) {
                // Each slot stepped into held the oldest bucket, so its counts are subtracted from
                // rolling, and keys that reach zero are removed.
                int expiredIndex = Math.floorMod(currentBucket + step, BUCKET_COUNT);
                Map<RateKey, Integer> expired = buckets.get(expiredIndex);
                for (Map.Entry<RateKey, Integer> entry : expired.entrySet()) {
                    rolling.computeIfPresent(entry.getKey(), (key, count) -> {
                        long next = count - entry.getValue();
                        return next > 0L ? next : null;
                    });
                }
                expired.clear();
            }
            currentBucket = targetBucket;
        }

        private record RateKey(PacketDirection direction, String packetName) {
        }
    }
}
