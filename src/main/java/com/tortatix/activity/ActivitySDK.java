package com.tortatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tortatix.activity.callback.ResultCallBack;

/**
 * Opens web pages in {@link WebActivity}. The config given to init applies to the pages opened
 * after it; each page keeps the config it was opened with.
 */
public final class ActivitySDK {
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    private volatile ActivityConfig config;

    private ActivitySDK() {
    }

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier config.
     */
    public void init(ActivityConfig config) {
        this.config = config;
    }

    public void release() {
        config = null;
    }

    ActivityConfig getConfig() {
        return config;
    }

    public void showWebViewWithUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        activity.startActivity(intent);
        Log.i(WebActivity.TAG, activity.getString(R.string.wp_log_start_success) + " " + url);
    }

    public interface OnJsActionListener {
        void onJsAction(String data, ResultCallBack resultCallBack);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }
}
