/*
 * Reports whether shared external storage is mounted and this app has an external files directory.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageAvailable(Context context) {
        // The context must not be null; the second check also needs a usable app-specific
        // directory.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }
}
