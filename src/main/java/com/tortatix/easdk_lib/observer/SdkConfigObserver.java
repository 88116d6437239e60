/*
 * Applies the SDK configuration returned by the server. It first saves the offset between server
 * time and device time, then applies the config and caches it through SdkInitHelper, in that
 * order. Errors are only logged.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.init.SdkInitHelper;

/**
 * description : sdk接口访问
 */
public class SdkConfigObserver extends UiObserver<SdkConfigBean> {

    public SdkConfigObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        return context.toString();
    }

    @Override
    protected void onSuccess(SdkConfigBean sdkConfigBean) {
        applySdkConfig(sdkConfigBean);
    }

    protected void applySdkConfig(SdkConfigBean bean) {
        if (!TextUtils.isEmpty(String.valueOf(bean.getTimes()))) {
            // This stores server time minus device time. For example, a server time of 1,000,500
            // ms and a device time of 1,000,000 ms give 500.
            AppPreferences.setTimeDValue(context, bean.getTimes() - System.currentTimeMillis());
        }
        SdkInitHelper.applyConfigBean(context, bean);
        SdkInitHelper.cacheConfig(context, bean);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("GetSdkConfigObserver code = " + code + " errorMsg = " + errorMsg);
    }
}
