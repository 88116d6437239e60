/*
 * Process-wide singleton that forwards the three openUrl overloads to one ActivityApi
 * implementation created with it. Which overload is used picks between a plain open, an open with
 * a close/action callback, and an open with an ActivityConfig.
 */
package com.tortatix.easdk_lib.activity;

import android.app.Activity;

import com.tortatix.activity.ActivityConfig;

/**
 * Keeps the single ActivityImpl, which remembers the close callback of the last open.
 */
public final class WebActivityManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final WebActivityManager INSTANCE = new WebActivityManager();

    /**
     * One instance for the whole process, so any state it keeps is shared by every open.
     */
    private final ActivityApi activityApi = new ActivityImpl();

    private WebActivityManager() {
    }

    public static WebActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * isFullScreen is passed on unchanged as the interface's isNeedStatusBar argument.
     */
    public void openUrl(Activity activity, String url, boolean isFullScreen) {
        activityApi.open(activity, url, isFullScreen);
    }

    /**
     * The callback receives page close events and page actions the SDK does not handle itself.
     */
    public void openUrl(Activity activity, String url, boolean isFullScreen, ActivityApi.WebCloseCallback callback) {
        activityApi.openWithCallback(activity, url, isFullScreen, callback);
    }

    public void openUrl(Activity activity, String url, boolean isFullScreen, ActivityConfig config) {
        activityApi.openWithConfig(activity, url, isFullScreen, config);
    }
}
