/*
 * Turns each BaseResponse for a background request into a single onSuccess or onError call,
 * logging failures without any UI. Code 0 with a non-null result, or any result when nullable() is
 * true, reaches onSuccess. Other server codes pass through unchanged, while code -1 and a null
 * result both become onError(-1, ...).
 */
package com.tortatix.easdk_lib.observer2;

import com.tortatix.easdk_base.net.observer.BaseObserver;
import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_base.utils.Logger;

/**
 * 后台观察者，会检查返回值，只记录日志，不做界面提示
 */
public abstract class BgObserver<T> extends BaseObserver<T> {
    public static final String TAG = "-BgObserver-";
    /** 设置是否允许值为null */
    protected boolean nullable() {
        return false;
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        int code = response.getCode();

        String message;
        // -1 is tested before the general non-zero case, so it gets the fixed "network error" text
        // instead of the server's message.
        if (code == -1) { // network error
            message = "network error";
            Logger.error(TAG + " " + message);
        } else if (code != 0) { // server error code !=0
            Logger.error(TAG + " error, server code != 0");
            onError(response.getCode(), response.getMessage());

            return;
        } else if(!nullable() && response.getResult() == null) { // server return data = null
            message = "data.getResult return null";
            Logger.error(TAG + " " + message);
        } else { // server code == 0
            onSuccess(response.getResult());
            return;
        }
        // Shared exit for the network and null-result cases: both report code -1.
        onError(-1, message);
    }
}
