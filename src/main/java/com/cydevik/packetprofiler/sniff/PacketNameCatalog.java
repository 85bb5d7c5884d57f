package com.cydevik.packetprofiler.sniff;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The packet class names of one Minecraft version, spelled as PacketNames spells them, to match and
 * complete what a player types.
 */
public final class PacketNameCatalog {
    private static final PacketNameCatalog MINECRAFT_26_3 = load("/packetprofiler/packets-26.3.txt");

    private final List<String> names;

    PacketNameCatalog(List<String> names) {
        this.names = List.copyOf(names);
    }

    /** Configuration and play packets of Minecraft 26.3, both directions. */
    public static PacketNameCatalog minecraft26_3() {
        return MINECRAFT_26_3;
    }

    public List<String> names() {
        return names;
    }

    /** The catalog's own spelling of a name typed in any letter case. */
    public Optional<String> exact(String typed) {
        return names.stream().filter(name -> name.equalsIgnoreCase(typed)).findFirst();
    }

    /**
     * The nearest name by case-insensitive edit distance, when that distance is at most a third of
     * the typed length; the first in catalog order wins a tie.
     */
    public Optional<String> closest(String typed) {
        String lowered = typed.toLowerCase(Locale.ROOT);
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (String name : names) {
            int distance = editDistance(lowered, name.toLowerCase(Locale.ROOT));
            if (distance < bestDistance) {
                best = name;
                bestDistance = distance;
            }
        }
        return bestDistance * 3 <= typed.length() ? Optional.ofNullable(best) : Optional.empty();
    }

    private static int editDistance(String from, String to) {
        int[] previous = new int[to.length() + 1];
        int[] current = new int[to.length() + 1];
        for (int column = 0; column <= to.length(); column++) previous[column] = column;
        for (int row = 1; row <= from.length(); row++) {
            current[0] = row;
            for (int column = 1; column <= to.length(); column++) {
                int substitution = previous[column - 1] + (from.charAt(row - 1) == to.charAt(column - 1) ? 0 : 1);
                current[column] = Math.min(substitution, Math.min(previous[column], current[column - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[to.length()];
    }

    private static PacketNameCatalog load(String resource) {
        try (InputStream in = PacketNameCatalog.class.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("Missing " + resource);
            return new PacketNameCatalog(new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(String::strip).filter(line -> !line.isEmpty()).toList());
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
