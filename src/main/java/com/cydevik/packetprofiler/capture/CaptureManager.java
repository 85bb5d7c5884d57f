/*
 * Holds at most one active CaptureSession in an atomic reference and routes packet and frame
 * events to it. start, stop and stopIfDue are synchronized against each other. The recording
 * methods only read the reference, so packet threads never take this lock, and a session swapped
 * out mid-write is guarded by its own writer gate. Each session gets a rising id from sequence, so
 * frame bytes tagged with one session's id are not attributed to a later session.
 */
package com.cydevik.packetprofiler.capture;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.LongSupplier;

/** Coordinates one capture at a time without adding locking to packet handling. */
public final class CaptureManager {
    /**
     * Zero never names a real session because sequence is incremented before use, starting from
     * zero.
     */
    public static final long NO_SESSION = 0L;

    private final LongSupplier nanoTime;
    private final AtomicLong sequence = new AtomicLong();
    private final AtomicReference<CaptureSession> active = new AtomicReference<>();

    public CaptureManager() {
        this(System::nanoTime);
    }

    public CaptureManager(LongSupplier nanoTime) {
        this.nanoTime = nanoTime;
    }

    /** Starts a new capture unless one is already active. */
    public synchronized CaptureStart start(CaptureMode mode, Duration duration) {
        CaptureSession existing = active.get();
        if (existing != null) {
            return new CaptureStart(false, existing.mode());
        }
        long now = nanoTime.getAsLong();
        // Open-ended captures use Long.MAX_VALUE, which CaptureSession.isDue treats as never due.
        long stopAt = duration == null ? Long.MAX_VALUE : safeDeadline(now, duration);
        active.set(new CaptureSession(sequence.incrementAndGet(), mode, now, stopAt, nanoTime));
        return new CaptureStart(true, mode);
    }

    public synchronized Optional<CaptureReport> stop() {
        // getAndSet clears the slot before closing, so new events find no session while the old
        // one waits for its in-flight writers.
        CaptureSession session = active.getAndSet(null);
        return session == null ? Optional.empty() : Optional.of(session.closeAndSnapshot(nanoTime.getAsLong()));
    }

    public synchronized Optional<CaptureReport> stopIfDue() {
        CaptureSession session = active.get();
        long now = nanoTime.getAsLong();
        // The same now value serves both the due check and the report's elapsed time.
        if (session != null && session.isDue(now) && active.compareAndSet(session, null)) {
            return Optional.of(session.closeAndSnapshot(now));
        }
        return Optional.empty();
    }

    public Optional<CaptureMode> activeMode() {
        CaptureSession session = active.get();
        return session == null ? Optional.empty() : Optional.of(session.mode());
    }

    public long activeSessionId() {
        CaptureSession session = active.get();
        return session == null ? NO_SESSION : session.id();
    }

    public boolean isBandwidthCapture() {
        CaptureSession session = active.get();
        return session != null && session.mode().measuresBandwidth();
    }

    public void recordPacket(PacketDirection direction, String packetName) {
        CaptureSession session = active.get();
        // Count-only recording is skipped during bandwidth captures, which record bytes through
        // recordFrame and attributeFrames instead.
        if (session != null && !session.mode().measuresBandwidth()) {
            session.recordPacket(direction, packetName);
        }
    }

    /** Returns the active bandwidth session generation, or zero when the frame was not recorded. */
    public long recordFrame(PacketDirection direction, int bytes) {
        // A zero return means nothing was counted. That happens with no session, a non-bandwidth
        // mode, non-positive bytes, or a session that is already closing.
        CaptureSession session = active.get();
        if (session == null || !session.mode().measuresBandwidth()) {
            return NO_SESSION;
        }
        long sessionId = session.id();
        return session.recordFrame(direction, sessionId, bytes) ? sessionId : NO_SESSION;
    }

    /** Adds one decoded frame only when it came from still-active bandwidth generation. */
    public void attributeFrame(PacketDirection direction, long sessionId, String packetName, int bytes) {
        attributeFrames(direction, sessionId, packetName, bytes);
    }

    public void attributeFrames(PacketDirection direction, long sessionId, String packetName, long bytes) {
        CaptureSession session = active.get();
        // The session rejects ids from another generation, so bytes tagged before a restart are
        // dropped instead of being counted in the new capture.
        if (session != null && session.mode().measuresBandwidth()) {
            session.attributeFrames(direction, sessionId, packetName, bytes);
        }
    }

    private static long safeDeadline(long now, Duration duration) {
        // Example: now 1_000 ns plus 10 s gives a deadline of 10_000_001_000 ns. If the sum passes
        // Long.MAX_VALUE, or toNanos itself overflows inside the try, the result is
        // IllegalArgumentException.
        if (duration.isZero() || duration.isNegative()) {
            throw new IllegalArgumentException("duration must be positive");
        }
        try {
            return Math.addExact(now, duration.toNanos());
        } catch (ArithmeticException overflow) {
            throw new IllegalArgumentException("duration is too large", overflow);
        }
    }
}
