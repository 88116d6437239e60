/*
 * Base for login observers that receive a CommonLoginBean. On success it stores the bean in
 * UserSession through the overridable handleLoginSuccess. On failure it logs the error and shows
 * the login network-error toast for code -1. Unlike AccountLoginObserver, it sends nothing to
 * analytics.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;

/**
 * description : 登录观察者父类
 */

public abstract class BaseCommonLoginObserver extends UiObserver<CommonLoginBean> {

    protected BaseCommonLoginObserver(Context context) {
        super(context);
    }

    @Override
    protected void onSuccess(CommonLoginBean commonLoginBean) {
        handleLoginSuccess(commonLoginBean);
    }

    /**
     * A subclass that overrides this should call super so the session still receives the login
     * bean.
     */
    protected void handleLoginSuccess(CommonLoginBean bean) {
        UserSession.getInstance().setLoginBean(bean);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("BaseCommonLoginObserver code = " + code + " errorMsg = " + errorMsg);
        if (code == -1) {
            ToastManager.getInstance(context).makeCommonToast(
                    ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
        }
    }

}
