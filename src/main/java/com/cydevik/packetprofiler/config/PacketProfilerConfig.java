/*
 * Keeps one persisted flag, whether logging is on, in a small pretty-printed JSON file read and
 * written through Gson. load never throws: a missing, oversized or unreadable file falls back to
 * logging off. toggleLogging flips the flag and writes it to a temporary file that is then moved
 * over the original. If that write fails, the old value is restored. Both accessors are
 * synchronized, so a reader sees either the value before a toggle or the saved value after it.
 */
package com.cydevik.packetprofiler.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public final class PacketProfilerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Files larger than 16 KiB (16384 bytes) are ignored without being read.
     */
    private static final int MAX_CONFIG_BYTES = 16 * 1024;

    private final Path path;
    private boolean loggingEnabled;

    private PacketProfilerConfig(Path path, boolean loggingEnabled) {
        this.path = path;
        this.loggingEnabled = loggingEnabled;
    }

    public static PacketProfilerConfig load(Path path) {
        if (!Files.isRegularFile(path)) return new PacketProfilerConfig(path, false);

        try {
            long size = Files.size(path);
            if (size < 0 || size > MAX_CONFIG_BYTES) return new PacketProfilerConfig(path, false);

            // Gson returns null for empty input, which the next line treats as logging off.
            // Malformed JSON throws a RuntimeException, which is caught below.
            StoredConfig stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), StoredConfig.class);
            return new PacketProfilerConfig(path, stored != null && stored.loggingEnabled);
        } catch (RuntimeException | IOException ignored) {
            return new PacketProfilerConfig(path, false);
        }
    }

    public synchronized boolean loggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Returns the new state. On an IOException the in-memory flag is put back, so it keeps
     * matching what is on disk.
     */
    public synchronized boolean toggleLogging() throws IOException {
        boolean previous = loggingEnabled;
        loggingEnabled = !previous;
        try {
            save();
        } catch (IOException failure) {
            loggingEnabled = previous;
            throw failure;
        }
        return loggingEnabled;
    }

    private void save() throws IOException {
        Files.createDirectories(path.getParent());
        // For config/packetprofiler.json the temporary file is config/.packetprofiler.json.tmp, a
        // hidden sibling in the same directory.
        Path temporary = path.resolveSibling("." + path.getFileName() + ".tmp");
        Files.writeString(temporary, GSON.toJson(new StoredConfig(loggingEnabled)), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        try {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Mirrors the JSON layout: the field name is the JSON key, and the no-argument constructor
     * lets Gson build an instance when reading.
     */
    private static final class StoredConfig {
        private boolean loggingEnabled;

        private StoredConfig() {}

        private StoredConfig(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
        }
    }
}
