package com.tortatix.easdk_base.utils;

/**
 * Detects a run of taps: true once count taps fall within the time window, then starts over.
 */
public class ClickUtil {
    private static long[] taps = new long[0];

    public static synchronized boolean isContinuousClick(int count, long windowMillis) {
        // Changing count between calls discards the tap history.
        if (taps.length != count) {
            taps = new long[count];
        }
        // Shifts the window left by one, so taps[0] is the tap from count-1 taps ago. count must
        // be at least 1.
        System.arraycopy(taps, 1, taps, 0, count - 1);
        long now = android.os.SystemClock.uptimeMillis();
        taps[count - 1] = now;
        // taps[0] is nonzero only when count taps have been recorded. Example: count 3, window
        // 500, taps at 1000, 1200 and 1400 give 1400-1000=400, which is within the window, so the
        // result is true. With count 1 every call is true.
        if (taps[0] != 0 && now - taps[0] <= windowMillis) {
            // Resetting means the next true needs count new taps.
            taps = new long[count];
            return true;
        }
        return false;
    }
}
