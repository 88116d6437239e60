/*
 * Shows one toast at a time from any thread by posting to the main looper, using the application
 * context.
 */
package com.tortatix.easdk_base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tortatix.easdk_base.app.AppContext;

public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast currentToast;

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void showShortToast(final CharSequence message) {
        postToast(message, Toast.LENGTH_SHORT);
    }

    private static void postToast(final CharSequence message, final int duration) {
        // Runs on the main thread; cancelling the previous toast first makes a new message replace
        // the old one instead of waiting behind it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelToast();
                currentToast = ToastFactory.makeText(AppContext.getContext(), message, duration);
                currentToast.show();
            }
        });
    }

    public static void showLongToast(final CharSequence message) {
        postToast(message, Toast.LENGTH_LONG);
    }
}
