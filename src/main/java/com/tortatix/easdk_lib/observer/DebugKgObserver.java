/*
 * Toggles debug logging from a server-sent switch. On success, Logger debug output is enabled only
 * when the bean's kg value equals "1" and is disabled otherwise. On failure the error is logged
 * and the setting is left unchanged.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.observer2.BgObserver;
import com.tortatix.easdk_lib.bean.DebugKgBean;

public class DebugKgObserver extends BgObserver<DebugKgBean> {

    private Context context;

    public DebugKgObserver(Context context) {
        this.context = context;
    }

    @Override
    protected void onSuccess(DebugKgBean bean) {
        applyKgFlag(bean);
    }

    /**
     * Calling "1".equals(...) makes a null kg count as off instead of throwing.
     */
    protected void applyKgFlag(DebugKgBean bean) {
        // 服务端下发的开关，"1" 为开启
        Logger.setDebug("1".equals(bean.getKg()));
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("-BgObserver- code = " + code + " errorMsg = " + errorMsg);
    }

    @Override
    protected String setTag() {
        return this.context.toString();
    }
}
