package com.tortatix.easdk_base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** time in milliseconds since the epoch, shown in the device's time zone. */
    public static String format(long time, String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. An invalid
        // pattern throws.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
