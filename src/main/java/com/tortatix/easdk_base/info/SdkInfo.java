package com.tortatix.easdk_base.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value facts about the SDK (e.g. its version).
 */
public class SdkInfo {
    private static final Map<String, String> INFO = new HashMap<>();

    public static synchronized void put(String key, String value) {
        // A later put with the same key replaces the earlier value.
        INFO.put(key, value);
    }
}
