/*
 * Runs background-only requests whose responses are ignored: success writes a debug log line,
 * failure logs the code and message, and no UI is touched.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.observer2.BgObserver;

/**
 * description : 只做后台，不进行ui处理
 */
public class BackgroundObserver extends BgObserver<Object> {

    private Context context;

    public BackgroundObserver(Context context) {
        this.context = context;
    }

    @Override
    protected void onSuccess(Object response) {
        Logger.debug("-BgObserver- onSuccess ");
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("-BgObserver- code = " + code + " errorMsg = " + errorMsg);
    }

    /**
     * The tag is the context's toString, so observers built with the same context return the same
     * tag string.
     */
    @Override
    protected String setTag() {
        return this.context.toString();
    }
}
