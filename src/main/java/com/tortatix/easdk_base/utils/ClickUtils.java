package com.tortatix.easdk_base.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Fast-click guard per key: a second call with the same key within the interval is a fast click;
 * other keys do not block each other.
 */
public class ClickUtils {
    private static final long INTERVAL = 1000L;
    private static final Map<String, Long> LAST = new HashMap<>();

    public static synchronized boolean isFastClick(String key) {
        // elapsedRealtime keeps counting through sleep and is not affected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        Long last = LAST.get(key);
        // A blocked call leaves the stored time alone. Example: calls at 0, 600 and 1200 ms give
        // false, true, false.
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        // Only accepted clicks are recorded. Every null key shares one entry, and entries are
        // never removed.
        LAST.put(key, now);
        return false;
    }
}
