/*
 * Covers the failure side of phone-binding requests and does not handle success itself. It logs
 * the failure and shows the bind network-error toast when the code is -1. It also reports a
 * "failed" click event for the "au" channel.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;

public abstract class BasePhoneBindObserver extends UiObserver<CommonLoginBean> {
    protected BasePhoneBindObserver(Context context) {
        super(context);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("-BasePhoneBindObserver- code = " + code + " errorMsg = " + errorMsg);
        if(code == -1){
            ToastManager.getInstance(context).makeCommonToast(
                    ResourceUtils.getString(context,"ea_lib_bind_net_error_text"));
        }
        // This failure report runs for every error code, not only for -1.
        DfgaReporter.reportEventWithResult(context, LoginChannelUtil.toClickButtonEvent("au"),
                "failed");
    }

}
