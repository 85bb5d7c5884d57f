/*
 * Static hub that turns chat commands into capture and sniff actions, and never lets a capture and
 * a packet sniff run together. Every finished capture goes through complete, whether it was
 * stopped by command, by its deadline on tick, or at shutdown. complete posts the report to chat
 * and, when logging is on, hands it to a single daemon writer thread. initialize must run before
 * any command or tick, because config and reportStore stay null until then.
 */
package com.cydevik.packetprofiler;

import com.cydevik.packetprofiler.capture.CaptureManager;
import com.cydevik.packetprofiler.capture.CaptureMode;
import com.cydevik.packetprofiler.capture.CaptureReport;
import com.cydevik.packetprofiler.capture.CaptureStart;
import com.cydevik.packetprofiler.config.PacketProfilerConfig;
import com.cydevik.packetprofiler.presentation.PacketProfilerChat;
import com.cydevik.packetprofiler.report.ReportStore;
import com.cydevik.packetprofiler.sniff.PacketSniffer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

public final class PacketProfilerRuntime {
    private static final CaptureManager CAPTURES = new CaptureManager();
    private static final PacketSniffer SNIFFER = new PacketSniffer();
    /**
     * One daemon thread writes report files in completion order, away from the client thread.
     * Because it is a daemon, it cannot keep the JVM alive if the shutdown wait times out.
     */
    private static final ExecutorService REPORT_WRITER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "PacketProfiler-ReportWriter");
        thread.setDaemon(true);
        return thread;
    });
    private static PacketProfilerConfig config;
    private static ReportStore reportStore;

    private PacketProfilerRuntime() {
    }

    public static void initialize() {
        Path root = FabricLoader.getInstance().getConfigDir().resolve("packetprofiler");
        config = PacketProfilerConfig.load(root.resolve("config.json"));
        reportStore = new ReportStore(root.resolve("logs"));
    }

    public static CaptureManager captures() {
        return CAPTURES;
    }

    public static PacketSniffer sniffer() {
        return SNIFFER;
    }

    /**
     * This toggle stops any active mode, not only STANDARD; only when nothing is running does it
     * start an open-ended standard capture.
     */
    public static void toggleStandard() {
        if (CAPTURES.activeMode().isPresent()) {
            CAPTURES.stop().ifPresent(PacketProfilerRuntime::complete);
        } else {
            start(CaptureMode.STANDARD, null);
        }
    }

    public static void startMax(Duration duration) {
        // A null duration means the argument was omitted, so max captures default to ten seconds
        // instead of running until stopped.
        start(CaptureMode.MAX, duration == null ? Duration.ofSeconds(10) : duration);
    }

    public static void bandwidth(Duration duration, boolean verbose) {
        Optional<CaptureMode> active = CAPTURES.activeMode();
        // With no duration, a running bandwidth capture of either kind is stopped as a toggle.
        // With a duration, or while a non-bandwidth capture runs, start is attempted and reports
        // the conflict in chat.
        if (active.isPresent() && active.get().measuresBandwidth() && duration == null) {
            CAPTURES.stop().ifPresent(PacketProfilerRuntime::complete);
            return;
        }
        start(verbose ? CaptureMode.BANDWIDTH_VERBOSE : CaptureMode.BANDWIDTH, duration);
    }

    public static void toggleLogging() {
        try {
            boolean enabled = config.toggleLogging();
            if (enabled) {
                PacketProfilerChat.notice("Logging enabled. All future profiler runs will save to config/packetprofiler.");
            } else {
                PacketProfilerChat.notice("Logging disabled. Future profiler runs will not be saved.");
            }
        } catch (IOException failure) {
            PacketProfilerChat.error("Could not update logging configuration.");
        }
    }

    public static void packetSniff(String requestedPacket) {
        // A running sniff is stopped first, so a second invocation acts as the stop command
        // whatever its argument is.
        Optional<String> stopped = SNIFFER.stop();
        if (stopped.isPresent()) {
            PacketProfilerChat.notice("Stopped PacketSniff for " + stopped.get() + ".");
            return;
        }

        if (requestedPacket == null || requestedPacket.isBlank()) {
            PacketProfilerChat.error("Usage: /packetprofiler packetsniff <packetname>");
            return;
        }
        if (CAPTURES.activeMode().isPresent()) {
            PacketProfilerChat.error("Stop the active capture before starting PacketSniff.");
            return;
        }

        PacketSniffer.StartResult result = SNIFFER.start(requestedPacket);
        switch (result.status()) {
            case STARTED -> PacketProfilerChat.notice("PacketSniff started for " + result.packetName()
                    + ". Run the command again to stop.");
            case ALREADY_ACTIVE -> PacketProfilerChat.error("PacketSniff is already active for "
                    + result.packetName() + ".");
            case UNKNOWN -> {
                String suggestion = result.suggestion() == null ? "" : " Did you mean " + result.suggestion() + "?";
                PacketProfilerChat.error("Unknown Packet!" + suggestion);
            }
        }
    }

    public static void tick() {
        // Deadlines are checked only here, so a timed capture ends on the first client tick at or
        // after its stop time.
        CAPTURES.stopIfDue().ifPresent(PacketProfilerRuntime::complete);
        PacketProfilerChat.drain();
    }

    public static void shutdown() {
        // The capture is completed before the executor is shut down, so its report job is queued
        // while the executor still accepts tasks.
        CAPTURES.stop().ifPresent(PacketProfilerRuntime::complete);
        SNIFFER.stop();
        REPORT_WRITER.shutdown();
        try {
            // Waits up to two seconds for pending report writes, then interrupts whatever is still
            // running.
            if (!REPORT_WRITER.awaitTermination(2, TimeUnit.SECONDS)) {
                REPORT_WRITER.shutdownNow();
            }
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            REPORT_WRITER.shutdownNow();
        }
    }

    private static void start(CaptureMode mode, Duration duration) {
        if (SNIFFER.isActive()) {
            PacketProfilerChat.error("Stop PacketSniff before starting a capture.");
            return;
        }
        CaptureStart result;
        try {
            result = CAPTURES.start(mode, duration);
        } catch (IllegalArgumentException invalidDuration) {
            PacketProfilerChat.error("That duration is too large.");
            return;
        }
        if (!result.started()) {
            PacketProfilerChat.error("A " + result.activeMode().displayName() + " capture is already running.");
            return;
        }
        // Example: a 10-second max capture announces "Started max capture for 10s."; toSeconds
        // truncates, so 1500 ms shows as 1s.
        String timing = duration == null ? " until stopped" : " for " + duration.toSeconds() + "s";
        PacketProfilerChat.notice("Started " + mode.displayName() + " capture" + timing + ".");
    }

    private static void complete(CaptureReport report) {
        // The timestamp is taken on the completing thread before the write is queued, so the
        // writer receives the completion time, not the time the queued job runs.
        long capturedAtMillis = System.currentTimeMillis();
        PacketProfilerChat.report(report);
        // Chat always gets the report. The logging flag is read at completion, so toggling it
        // during a capture decides whether that capture is saved.
        if (!config.loggingEnabled()) {
            return;
        }
        REPORT_WRITER.execute(() -> {
            try {
                reportStore.write(report, capturedAtMillis);
                PacketProfilerChat.notice("Report saved to config/packetprofiler/logs.");
            } catch (IOException failure) {
                PacketProfilerChat.error("Could not save the report.");
            }
        });
    }
}
