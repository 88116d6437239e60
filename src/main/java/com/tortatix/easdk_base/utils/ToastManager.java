/*
 * Process-wide singleton that turns toast requests into ToastUtil calls: short for
 * makeCommonToast, long or short for makeToast.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;

import com.tortatix.easdk_base.common.Proguard;

public class ToastManager implements Proguard {
    private static ToastManager INSTANCE;

    private ToastManager(Context context) {
    }

    /**
     * Synchronized so that concurrent first calls build one instance; the context from later calls
     * is not used.
     */
    public static synchronized ToastManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ToastManager(context);
        }
        return INSTANCE;
    }

    public void makeCommonToast(String msg) {
        makeToast(msg, false);
    }

    public void cancelToast(int flag) {
        ToastUtil.cancelToast();
    }

    public void makeToast(String msg, boolean isLong) {
        if (isLong) {
            ToastUtil.showLongToast(msg);
        } else {
            ToastUtil.showShortToast(msg);
        }
    }
}
