/*
 * Handles the result of an account login request delivered as a CommonLoginBean. On success it
 * stores the bean in the shared UserSession and reports a "success" click event for the "au"
 * channel. On failure it reports "failed" for the same event. Subclasses supply any further UI
 * handling.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;

public abstract class AccountLoginObserver extends UiObserver<CommonLoginBean> {

    public AccountLoginObserver(Context context) {
        super(context);
    }

    @Override
    protected void onSuccess(CommonLoginBean commonLoginBean) {
        handleLoginSuccess(commonLoginBean);
    }

    /**
     * This is an overridable hook. A subclass that overrides it should call super, or the session
     * update and success report are lost.
     */
    protected void handleLoginSuccess(CommonLoginBean bean) {
        UserSession.getInstance().setLoginBean(bean);
        DfgaReporter.reportEventWithResult(context, LoginChannelUtil.toClickButtonEvent("au"),
                "success");
    }

    @Override
    protected void onError(int code, String errorMsg) {
        // Only code -1 shows the network-error toast. Any other code shows nothing but is still
        // reported below.
        if (code == -1) {
            ToastManager.getInstance(context).makeCommonToast(
                    ResourceUtils.getString(context, "ea_lib_bind_net_error_text"));
        }

        DfgaReporter.reportEventWithResult(context, LoginChannelUtil.toClickButtonEvent("au"),
                "failed");
    }
}
