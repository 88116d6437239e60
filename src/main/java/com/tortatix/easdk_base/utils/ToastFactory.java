/*
 * Package-private wrapper around Toast.makeText; the caller still has to call show().
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.widget.Toast;

class ToastFactory {

    static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
