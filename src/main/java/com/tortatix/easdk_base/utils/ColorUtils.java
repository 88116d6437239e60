/*
 * These are thin static wrappers that resolve a color or a drawable by resource id through
 * ContextCompat, using the given context.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ColorUtils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
