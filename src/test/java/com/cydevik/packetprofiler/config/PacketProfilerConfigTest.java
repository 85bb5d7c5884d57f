/*
 * Checks that PacketProfilerConfig treats anything but a stored true as logging off, and that a
 * failed save leaves the in-memory value unchanged.
 */
package com.cydevik.packetprofiler.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacketProfilerConfigTest {
    @TempDir
    Path directory;

    @Test
    void loadsAnythingButAStoredTrueAsDisabled() throws IOException {
        Path path = directory.resolve("config.json");
        // The file does not exist yet, which also loads as disabled.
        assertFalse(PacketProfilerConfig.load(path).loggingEnabled());
        // The cases are empty, truncated, wrong-shape and empty-object files, plus a 16 KiB file
        // that does hold true. All must load as disabled.
        for (String content : new String[] {"", "{", "[]", "{}",
                "{\"loggingEnabled\": true, \"pad\": \"" + "x".repeat(16 * 1024) + "\"}"}) {
            Files.writeString(path, content);
            // Long contents are labelled "oversized" so the failure message is not the full 16 KiB
            // text.
            assertFalse(PacketProfilerConfig.load(path).loggingEnabled(), content.length() > 100 ? "oversized" : content);
        }
        Files.writeString(path, "{\"loggingEnabled\": true}");
        assertTrue(PacketProfilerConfig.load(path).loggingEnabled());
    }

    @Test
    void aFailedSaveKeepsThePreviousValue() throws IOException {
        // A plain file named "file" takes the place of the config's parent directory, so writing
        // config.json there must fail.
        Files.writeString(directory.resolve("file"), "");
        PacketProfilerConfig config = PacketProfilerConfig.load(directory.resolve("file/config.json"));
        assertThrows(IOException.class, config::toggleLogging);
        // After the throw, loggingEnabled still reads false.
        assertFalse(config.loggingEnabled());
    }
}
