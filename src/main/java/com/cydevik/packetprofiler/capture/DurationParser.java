package com.cydevik.packetprofiler.capture;

import java.time.Duration;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses command durations: a bare number of seconds, or h, m and s parts in that order. */
public final class DurationParser {
    private static final Pattern SECONDS = Pattern.compile("\\d+");
    private static final Pattern UNITS = Pattern.compile("(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?");

    private DurationParser() {}

    /** Empty for any other form, a zero total, or a number or total too big for a long. */
    public static Optional<Duration> parse(String raw) {
        try {
            if (SECONDS.matcher(raw).matches()) return positive(Duration.ofSeconds(Long.parseLong(raw)));
            Matcher units = UNITS.matcher(raw);
            if (raw.isEmpty() || !units.matches()) return Optional.empty();
            return positive(Duration.ofHours(part(units, 1)).plusMinutes(part(units, 2)).plusSeconds(part(units, 3)));
        } catch (ArithmeticException | NumberFormatException tooBig) {
            return Optional.empty();
        }
    }

    private static long part(Matcher units, int group) {
        return units.group(group) == null ? 0L : Long.parseLong(units.group(group));
    }

    private static Optional<Duration> positive(Duration duration) {
        return duration.isZero() ? Optional.empty() : Optional.of(duration);
    }
}
