package com.tortatix.easdk_lib.activity;

import android.app.Activity;

import com.tortatix.activity.ActivityConfig;

/**
 * Opens web pages in the app; WebActivityManager holds the one implementation.
 */
public interface ActivityApi {
    void open(Activity activity, String url, boolean isNeedStatusBar);

    void openWithConfig(Activity activity, String url, boolean isNeedStatusBar, ActivityConfig config);

    /**
     * The callback also answers page actions the SDK does not handle itself; see
     * JsAction.DEFAULT_ACTION.
     */
    void openWithCallback(Activity activity, String url, boolean isNeedStatusBar, WebCloseCallback callback);

    interface WebCloseCallback {
        void onWebClose();

        /**
         * A page action the SDK does not handle itself; the answer goes back through the responder.
         */
        void onJsAction(String action, JsResponder responder);
    }

    interface JsResponder {
        /**
         * The result reaches the page unchanged, so it has to be the reply text the page expects.
         */
        void respond(String result);
    }
}
