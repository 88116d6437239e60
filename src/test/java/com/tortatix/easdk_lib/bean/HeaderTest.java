package com.tortatix.easdk_lib.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The request header's device zone. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

    @Test
    public void aZoneWestOfUtcKeepsItsHourWhileTheClockRuns() {
        TimeZone before = TimeZone.getDefault();
        // The default zone is shared by the whole JVM, so it is restored in finally for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // long enough for the clock to tick during some of the reads
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
                // -5 is expected on any run date, so a daylight-saving shift must not show here.
                assertEquals("-5", Header.getTimeZoneShort());
            }
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
