package com.tortatix.easdk_lib.ea.delegate;

import android.content.Context;
import android.content.Intent;

/**
 * The game activity's lifecycle and results, which the SDK needs (deep links and push clicks
 * arrive with onCreate / onNewIntent).
 */
public interface PushDelegate {
    /**
     * Forward both onCreate and onNewIntent, because either intent may carry a deep link or a push
     * click.
     */
    void onCreate(Context context, Intent intent);

    void onNewIntent(Context context, Intent intent);

    void onPause(Context context);

    void onRestart(Context context);

    void onDestroy(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
