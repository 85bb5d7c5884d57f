/*
 * Watches at most one packet name at a time and turns packets with that name into field listings.
 * start resolves the request to an exact catalog name and claims the single slot atomically, stop
 * clears it, and observe is called per packet, returning formatted fields only while the name
 * matches. Each state change is a single atomic operation on one reference.
 */
package com.cydevik.packetprofiler.sniff;

import com.cydevik.packetprofiler.capture.PacketDirection;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public final class PacketSniffer {
    private final PacketNameCatalog catalog;
    private final PacketFieldFormatter formatter;
    /**
     * Null means idle; a non-null value is the exact catalog name being watched.
     */
    private final AtomicReference<String> activePacket = new AtomicReference<>();

    public PacketSniffer() { this(PacketNameCatalog.minecraft26_3(), new PacketFieldFormatter()); }
    PacketSniffer(PacketNameCatalog catalog, PacketFieldFormatter formatter) { this.catalog = catalog; this.formatter = formatter; }

    public boolean isActive() { return activePacket.get() != null; }
    public Optional<String> activePacket() { return Optional.ofNullable(activePacket.get()); }
    /**
     * Case-insensitive, so Foo matches a watched foo; always false while idle.
     */
    public boolean matches(String packetName) { String target = activePacket.get(); return target != null && target.equalsIgnoreCase(packetName); }
    public StartResult start(String requested) {
        Optional<String> exact = catalog.exact(requested);
        // An unknown name leaves state untouched and carries the catalog's closest name as a
        // suggestion, or null when it offers none.
        if (exact.isEmpty()) return StartResult.unknown(catalog.closest(requested).orElse(null));
        // compareAndSet succeeds only from idle, so a second start never replaces the current
        // target; the name reported is re-read and can be null if stop ran in between.
        if (!activePacket.compareAndSet(null, exact.get())) return StartResult.alreadyActive(activePacket.get());
        return StartResult.started(exact.get());
    }
    /**
     * getAndSet reads and clears in one step; empty means nothing was being watched.
     */
    public Optional<String> stop() { return Optional.ofNullable(activePacket.getAndSet(null)); }
    public Optional<SniffedPacket> observe(PacketDirection direction, String packetName, Object packet) {
        // Formatting runs only for matches, so reflection is skipped for every other packet.
        if (!matches(packetName)) return Optional.empty();
        return Optional.of(new SniffedPacket(direction, packetName, formatter.format(packet)));
    }

    public record StartResult(Status status, String packetName, String suggestion) {
        public enum Status { STARTED, ALREADY_ACTIVE, UNKNOWN }
        static StartResult started(String packetName) { return new StartResult(Status.STARTED, packetName, null); }
        static StartResult alreadyActive(String packetName) { return new StartResult(Status.ALREADY_ACTIVE, packetName, null); }
        static StartResult unknown(String suggestion) { return new StartResult(Status.UNKNOWN, null, suggestion); }
    }
}
