/*
 * Contract for sharing. Facebook link and image shares report their outcome through a callback,
 * while the Instagram and Line shares take a bitmap or a message and return nothing to the caller.
 */
package com.tortatix.easdk_lib.ea.delegate;

import android.content.Context;
import android.graphics.Bitmap;

import com.tortatix.easdk_lib.IEASdkAPICallback;

/**
 * Sharing to Facebook, Instagram and Line.
 */
public interface ServiceDelegate {
    void shareFbLink(Context context, String url, IEASdkAPICallback.ISdkFbShareCallback callback);

    void shareFbImage(Context context, Bitmap bitmap, IEASdkAPICallback.ISdkFbShareCallback callback);

    void shareInsDynamic(Context context, Bitmap bitmap);

    void shareInsSnapshot(Context context, Bitmap bitmap);

    void shareLineImage(Context context, Bitmap bitmap);

    void shareLineMessage(Context context, String message);
}
