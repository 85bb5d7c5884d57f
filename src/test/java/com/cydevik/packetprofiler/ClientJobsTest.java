/*
 * Runs end-to-end scenarios, each in a separate client process with a fresh game directory.
 * Commands are typed into the client and its chat lines read back. Each test opens a StandInClient
 * and types commands. It then uses await to skip ahead to an expected line, or lines to collect
 * whatever follows until chat is quiet for a second. The count helper turns report rows into
 * numbers, so the assertions compare traffic counts rather than exact report text. The tests that
 * check persistence close one client and start another on the same directory.
 */
package com.cydevik.packetprofiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydevik.packetprofiler.sniff.PacketNameCatalog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job as a player runs it, typed into the stand-in client that the README's start command runs. */
class ClientJobsTest {
    /**
     * Every profiler chat line begins with this text. count strips it by length, so it expects
     * each report line to carry it.
     */
    private static final String PREFIX = "[PacketProfiler] ";
    /**
     * A count row after the prefix looks like "  - 42x ClientboundKeepAlivePacket": two spaces, a
     * dash, the count, x, then the name. Group 1 is the count, group 2 the name.
     */
    private static final Pattern COUNT_ROW = Pattern.compile("  - (\\d+)x (\\S+)");
    /**
     * Matches a bandwidth detail row: the prefix, four spaces, the count with x, then the byte
     * total with B between middle dots. Group 1 is the count, group 2 the bytes. The prefix is
     * quoted because its brackets are regex syntax.
     */
    private static final Pattern BUNDLE_ROW = Pattern.compile(Pattern.quote(PREFIX) + " {4}(\\d+)x  ·  (\\d+) B  ·  .*");

    /**
     * Each test gets a fresh directory, so config and logs from one test never reach another.
     */
    @TempDir
    Path gameDirectory;

    @Test
    void helpListsTheCommands() throws Exception {
        // Closing the client ends its input and waits up to 20 seconds for the process to exit,
        // failing the test otherwise.
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler help");
            client.await(PREFIX + "PacketProfiler commands");
            // After await reaches the header, lines gathers the rest of the help until a second of
            // silence.
            List<String> help = client.lines();
            for (String command : List.of("/packetprofiler", "/packetprofiler max [duration]", "/packetprofiler bandwidth [duration] [-verbose]",
                    "/packetprofiler packetsniff <packetname>", "/packetprofiler logging", "/packetprofiler help")) {
                // Each command must be a whole chat line, prefix included, not merely part of one.
                assertTrue(help.contains(PREFIX + command), command);
            }
        }
    }

    @Test
    void loggingTogglesAndPersistsAcrossARestart() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler logging");
            client.await(PREFIX + "Logging enabled. All future profiler runs will save to config/packetprofiler.");
        }
        // Checked after the first process has exited. The JSON is read as text, so the exact
        // spacing around the colon matters.
        assertTrue(Files.readString(gameDirectory.resolve("config/packetprofiler/config.json")).contains("\"loggingEnabled\": true"));
        // A new process on the same directory reads the stored true, so the same command now turns
        // logging off.
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler logging");
            client.await(PREFIX + "Logging disabled. Future profiler runs will not be saved.");
        }
    }

    @Test
    void standardCaptureCountsTheTrafficUntilRunAgain() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler");
            client.await(PREFIX + "Started standard capture until stopped.");
            // The pause gives about 2.5 seconds of traffic, enough for the at least 40 moves
            // checked below.
            Thread.sleep(2500);
            client.type("/packetprofiler");
            client.await(PREFIX + "Standard capture ran for");
            // The report is every line after the "ran for" message until chat goes quiet. count
            // gives 0 for a type with no row.
            List<String> report = client.lines();
            // Each tick the server moves an entity and the player moves; each keep-alive is answered.
            long moves = count(report, "ClientboundMoveEntityPacket.Pos");
            assertTrue(moves >= 40, report::toString);
            assertEquals(moves, count(report, "ServerboundMovePlayerPacket.Pos"));
            assertTrue(count(report, "ClientboundKeepAlivePacket") >= 2, report::toString);
            assertEquals(count(report, "ClientboundKeepAlivePacket"), count(report, "ServerboundKeepAlivePacket"));
            // Set-time packets must match keep-alives one for one, as well as the keep-alive
            // replies.
            assertEquals(count(report, "ClientboundKeepAlivePacket"), count(report, "ClientboundSetTimePacket"));
            assertTrue(count(report, "ClientboundBundlePacket") >= 1, report::toString);
            // Only the label is checked, so the format of the peak value after it is free.
            assertTrue(report.stream().anyMatch(line -> line.startsWith(PREFIX + "Peak 1-second window: ")), report::toString);
        }
    }

    @Test
    void maxCaptureReportsEveryTypeByItself() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler max 2s");
            client.await(PREFIX + "Started max capture for 2s.");
            // The capture ends by itself after 2 seconds. await allows up to 10 seconds between
            // chat lines.
            String ran = client.await(PREFIX + "Max capture ran for ");
            // The regex removes everything through " ran for " and a trailing s. For example,
            // "...Max capture ran for 2.05s" leaves 2.05, which must be at least the 2 seconds
            // asked for.
            assertTrue(Double.parseDouble(ran.replaceAll(".* ran for |s$", "")) >= 2.0, ran);
            List<String> report = client.lines();
            for (String packet : List.of("ClientboundMoveEntityPacket.Pos", "ClientboundKeepAlivePacket", "ClientboundSetTimePacket",
                    "ClientboundBundlePacket", "ServerboundMovePlayerPacket.Pos", "ServerboundKeepAlivePacket")) {
                assertTrue(count(report, packet) > 0, packet);
                // Every name seen in the report must also be one the 26.3 catalog knows.
                assertTrue(PacketNameCatalog.minecraft26_3().exact(packet).isPresent(), packet);
            }
        }
    }

    @Test
    void bandwidthMeasuresFramesPerTypeAndTogglesWhenBare() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler bandwidth 2s -verbose");
            client.await(PREFIX + "Started bandwidth verbose capture for 2s.");
            client.await(PREFIX + "Bandwidth verbose capture ran for");
            List<String> report = client.lines();
            // In the verbose report the first line after the end message is the total.
            assertTrue(report.get(0).startsWith(PREFIX + "Total: "), report::toString);
            // Every frame in this run must have been matched to a packet type.
            assertTrue(report.stream().noneMatch(line -> line.contains("<unattributed>")), report::toString);
            // Two delimiter frames and two added entities, each frame with its length prefix.
            Matcher bundle = BUNDLE_ROW.matcher(report.get(report.indexOf(PREFIX + "  ClientboundBundlePacket") + 1));
            assertTrue(bundle.matches(), report::toString);
            long bundles = Long.parseLong(bundle.group(1));
            long bytes = Long.parseLong(bundle.group(2));
            // Each bundle must weigh 90 to 92 bytes on average; with 3 bundles the total must lie
            // between 270 and 276.
            assertTrue(bundles >= 1 && bytes >= 90 * bundles && bytes <= 92 * bundles, report::toString);
            assertTrue(report.contains(PREFIX + "  ServerboundMovePlayerPacket.Pos"), report::toString);

            // With no duration, bandwidth runs until the same command is typed again.
            client.type("/packetprofiler bandwidth");
            client.await(PREFIX + "Started bandwidth capture until stopped.");
            client.type("/packetprofiler bandwidth");
            client.await(PREFIX + "Bandwidth capture ran for");
        }
    }

    @Test
    void packetSniffPrintsTheFieldsOfTheNamedPacket() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            // The name is typed in lower case; the start message echoes the catalog's spelling.
            client.type("/packetprofiler packetsniff clientboundsettimepacket");
            client.await(PREFIX + "PacketSniff started for ClientboundSetTimePacket. Run the command again to stop.");
            client.await(PREFIX + "Incoming ClientboundSetTimePacket");
            // await(PREFIX) takes the next profiler line, so the two fields must follow the header
            // in this order.
            assertTrue(client.await(PREFIX).startsWith(PREFIX + "  - dayTime: "));
            assertTrue(client.await(PREFIX).startsWith(PREFIX + "  - gameTime: "));
            client.type("/packetprofiler packetsniff");
            client.await(PREFIX + "Stopped PacketSniff for ClientboundSetTimePacket.");

            client.type("/packetprofiler packetsniff ClientboundAddEntityPacket");
            client.await(PREFIX + "Incoming ClientboundAddEntityPacket");
            client.await(PREFIX + "  - uuid: <redacted>");
            client.type("/packetprofiler packetsniff");
            client.await(PREFIX + "Stopped PacketSniff for ClientboundAddEntityPacket.");

            // This is one letter short: an edit distance of 1 against 23 typed letters, within the
            // third allowed, so a suggestion is offered.
            client.type("/packetprofiler packetsniff ClientboundSetTimePacke");
            client.await(PREFIX + "Unknown Packet! Did you mean ClientboundSetTimePacket?");
            client.type("/packetprofiler packetsniff zzz");
            // zzz is too far from every name for a suggestion. The line must then be exactly the
            // prefix plus the message, with nothing appended.
            assertEquals(PREFIX + "Unknown Packet!", client.await("Unknown Packet!"));
            // The trailing tab makes the client list completions for the last word instead of
            // running the line. The completions come back as bare names, without the prefix.
            client.type("/packetprofiler packetsniff ClientboundSet\t");
            List<String> completions = client.lines();
            assertTrue(completions.contains("ClientboundSetTimePacket"), completions::toString);
            assertTrue(completions.stream().allMatch(name -> name.startsWith("ClientboundSet")), completions::toString);
        }
    }

    @Test
    void wrongInputAnswersWithAnError() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            // Zero, an unknown unit and a repeated unit all fail parsing and get the same message.
            for (String duration : List.of("0", "5x", "1h1h")) {
                client.type("/packetprofiler max " + duration);
                client.await(PREFIX + "Invalid duration. Use values such as 10, 15s, 2m, or 1h5m.");
            }
            // 99999999h parses (DurationParserTest expects it), so this is the separate too-large
            // answer, not the invalid-format one.
            client.type("/packetprofiler max 99999999h");
            client.await(PREFIX + "That duration is too large.");
            client.type("/packetprofiler nosuch");
            // An unknown subcommand gets the dispatcher's own error, which carries no profiler
            // prefix.
            client.await("Unknown or incomplete command");

            client.type("/packetprofiler max 1m");
            // 1m is echoed back as 60s.
            client.await(PREFIX + "Started max capture for 60s.");
            client.type("/packetprofiler bandwidth 1m5s");
            client.await(PREFIX + "A max capture is already running.");
            client.type("/packetprofiler packetsniff ClientboundSetTimePacket");
            client.await(PREFIX + "Stop the active capture before starting PacketSniff.");
            // While a max capture runs, other captures and PacketSniff are refused, yet bare
            // /packetprofiler still stops it.
            client.type("/packetprofiler");
            client.await(PREFIX + "Max capture ran for");

            client.type("/packetprofiler packetsniff ClientboundSetTimePacket");
            client.await(PREFIX + "PacketSniff started for ClientboundSetTimePacket.");
            // The reverse also holds: a running PacketSniff blocks starting a capture.
            client.type("/packetprofiler");
            client.await(PREFIX + "Stop PacketSniff before starting a capture.");
        }
    }

    @Test
    void loggingSavesFinishedCapturesAndTheOneRunningAtShutdown() throws Exception {
        try (StandInClient client = new StandInClient(gameDirectory)) {
            client.type("/packetprofiler logging");
            client.await(PREFIX + "Logging enabled.");
            client.type("/packetprofiler max 1s");
            // The 1-second max capture ends by itself and, with logging on, its report is saved.
            client.await(PREFIX + "Report saved to config/packetprofiler/logs.");
            client.type("/packetprofiler");
            client.await(PREFIX + "Started standard capture until stopped.");
            // This standard capture is still running when the client closes; the half second gives
            // it traffic to record.
            Thread.sleep(500);
        }
        try (Stream<Path> logs = Files.list(gameDirectory.resolve("config/packetprofiler/logs"))) {
            List<Path> saved = logs.filter(log -> log.getFileName().toString().contains("-standard-")).toList();
            // Exactly one file named with -standard- must exist: the capture cut off by the
            // shutdown.
            assertEquals(1, saved.size(), saved::toString);
            String report = Files.readString(saved.get(0));
            // The saved report must show incoming packets, so traffic captured before shutdown was
            // written out.
            assertFalse(report.contains("Incoming packets: 0"), report);
        }
    }

    /**
     * Returns the count from the first row that names the packet, or 0 if no row does. Lines of
     * any other shape are skipped.
     */
    private static long count(List<String> report, String packet) {
        for (String line : report) {
            Matcher row = COUNT_ROW.matcher(line.substring(PREFIX.length()));
            if (row.matches() && row.group(2).equals(packet)) return Long.parseLong(row.group(1));
        }
        return 0;
    }
}
