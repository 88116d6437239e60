package com.tortatix.easdk_base.utils;

import android.util.Log;

/**
 * SDK log. debug/info/log print only when logging is on: the game's setLogEnabled or the server's
 * setDebug switch; warn and error always print. isDebug reads the server switch, isDebugEnabled
 * either one.
 */
public class Logger {
    private static String tag = "EASdk";
    /**
     * Set only through setDebug, which is the server switch; logEnabled holds the game's setting.
     */
    private static boolean debug;
    private static boolean logEnabled;

    /**
     * The new tag applies to every later line, including warn and error.
     */
    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug || logEnabled;
    }

    public static void debug(String msg) {
        if (isDebugEnabled()) {
            // String.valueOf prints a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (isDebugEnabled()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Log calls write straight through; nothing is held back, so there is nothing to flush. */
    public static void flush() {
    }
}
