/*
 * Checks which duration strings DurationParser accepts and the Duration each one yields.
 */
package com.cydevik.packetprofiler.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class DurationParserTest {
    @Test
    void acceptsBareSecondsAndUnitsInOrder() {
        assertEquals(Optional.of(Duration.ofSeconds(10)), DurationParser.parse("10"));
        assertEquals(Optional.of(Duration.ofSeconds(15)), DurationParser.parse("15s"));
        assertEquals(Optional.of(Duration.ofMinutes(2)), DurationParser.parse("2m"));
        assertEquals(Optional.of(Duration.ofMinutes(65)), DurationParser.parse("1h5m"));
        // 3h49m5s is 3*3600 + 49*60 + 5 = 13745 seconds.
        assertEquals(Optional.of(Duration.ofSeconds(3 * 3600 + 49 * 60 + 5)), DurationParser.parse("3h49m5s"));
        // Too large for a deadline, but it fits: the capture's start refuses it.
        assertEquals(Optional.of(Duration.ofHours(99_999_999)), DurationParser.parse("99999999h"));
    }

    @Test
    void refusesOtherFormsZeroAndOverflow() {
        // Each case is refused for its own reason: empty, a zero total, an unknown, repeated or
        // out-of-order unit, upper case, a sign, a decimal, a space, or overflow.
        for (String raw : new String[] {"", "0", "0h0m0s", "5x", "1h1h", "5s1m", "1H", "-5", "1.5s", "1h 5m",
                "99999999999999999999", "9223372036854775807h"}) {
            // 99999999999999999999 is too big for a long. 9223372036854775807h fits as a number
            // but overflows once hours are turned into seconds.
            assertEquals(Optional.empty(), DurationParser.parse(raw), raw);
        }
    }
}
