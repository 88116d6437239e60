/*
 * Reports whether the device has a connected active network, and answers true whenever it cannot
 * ask the system.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** Without a context (AppContext not initialised) nothing can be checked, so true. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as available, just like a missing context.
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives a null info and so false.
        return info != null && info.isConnected();
    }
}
