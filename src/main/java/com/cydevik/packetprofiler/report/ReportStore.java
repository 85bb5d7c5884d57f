/*
 * Saves a capture report as a text file in a directory, creating the directory when needed. write
 * builds a name from the capture time, the mode and the duration, then picks a free variant of
 * that name. It writes the full report text to a hidden temporary file beside the target and moves
 * that file onto the chosen name, atomically where the file system allows.
 */
package com.cydevik.packetprofiler.report;

import com.cydevik.packetprofiler.capture.CaptureReport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public final class ReportStore {
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);
    /**
     * Process-wide counter that keeps temporary names distinct when concurrent writes aim at the
     * same target name.
     */
    private static final AtomicLong TEMP_SEQUENCE = new AtomicLong();

    private final Path directory;
    private final ZoneId zoneId;

    public ReportStore(Path directory) {
        this(directory, ZoneId.systemDefault());
    }

    public ReportStore(Path directory, ZoneId zoneId) {
        this.directory = directory;
        this.zoneId = zoneId;
    }

    public Path write(CaptureReport report, long capturedAtMillis) throws IOException {
        Files.createDirectories(directory);
        Path target = uniqueTarget(fileName(report, capturedAtMillis));
        Path temporary = directory.resolve("." + target.getFileName() + "." + TEMP_SEQUENCE.incrementAndGet() + ".tmp");

        try {
            Files.writeString(
                    temporary,
                    ReportText.full(report, capturedAtMillis, zoneId),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE
            );
            promote(temporary, target);
            return target;
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /**
     * An elapsed time of 12,340,000,000 ns gives "12.3s". The name always ends in ".txt", which
     * uniqueTarget relies on.
     */
    String fileName(CaptureReport report, long capturedAtMillis) {
        String timestamp = FILE_TIME.format(Instant.ofEpochMilli(capturedAtMillis).atZone(zoneId));
        String duration = String.format(Locale.US, "%.1fs", report.elapsedNanos() / 1_000_000_000.0);
        return "packetprofiler-" + timestamp + "-" + report.mode().name().toLowerCase(Locale.ROOT)
                + "-" + duration + ".txt";
    }

    private Path uniqueTarget(String requested) {
        Path target = directory.resolve(requested);
        if (Files.notExists(target)) {
            return target;
        }

        // Strips the four-character ".txt" and tries -2, -3 and so on, so an existing "a.txt"
        // leads to "a-2.txt".
        String base = requested.substring(0, requested.length() - 4);
        int suffix = 2;
        while (Files.exists(target)) {
            target = directory.resolve(base + "-" + suffix++ + ".txt");
        }
        return target;
    }

    private static void promote(Path temporary, Path target) throws IOException {
        try {
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, target);
        }
    }
}
