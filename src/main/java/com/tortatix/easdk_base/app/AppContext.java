package com.tortatix.easdk_base.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context; null until init runs from the host's Application.
 */
public class AppContext {
    private static Context context;

    public static void init(Application app) {
        // Stores the application context, not an activity; get() and getContext() return this same
        // value.
        context = app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
