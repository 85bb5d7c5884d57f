package com.cydevik.packetprofiler;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in client as the README's start command does: a JVM of its own in its own game
 * directory, fed chat lines on standard input, its chat read from standard output.
 */
final class StandInClient implements AutoCloseable {
    private final Process process;
    private final BufferedWriter input;
    private final BlockingQueue<String> chat = new LinkedBlockingQueue<>();

    StandInClient(Path gameDirectory) throws IOException {
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launcher")
                .directory(gameDirectory.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        input = process.outputWriter();
        Thread reader = new Thread(() -> process.inputReader().lines().forEach(chat::add));
        reader.setDaemon(true);
        reader.start();
    }

    void type(String line) throws IOException {
        input.write(line);
        input.newLine();
        input.flush();
    }

    /** The next chat line that contains the text; the lines before it are passed over. */
    String await(String text) throws InterruptedException {
        for (String line = next(10); ; line = next(10)) {
            if (line == null) fail("No chat line with: " + text);
            if (line.contains(text)) return line;
        }
    }

    /** The chat lines that come before the chat falls quiet for a second. */
    List<String> lines() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (String line; (line = next(1)) != null; ) lines.add(line);
        return lines;
    }

    private String next(int seconds) throws InterruptedException {
        return chat.poll(seconds, TimeUnit.SECONDS);
    }

    /** Ends the input, as closing the console does, and waits for the client to stop. */
    @Override
    public void close() throws Exception {
        input.close();
        assertTrue(process.waitFor(20, TimeUnit.SECONDS), "the client did not stop at the end of input");
    }
}
