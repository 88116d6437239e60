/*
 * After the privacy state is fetched, decides whether the legal-terms screen must be shown. If the
 * contract list is missing, has fewer than three items, or was already read, it enables auto login
 * and notifies UserSession. Otherwise it stores the state and opens ActivityLogin on
 * FragmentLegalTerms. A failed request also notifies, but without enabling auto login.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.observer2.BgObserver;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;

/**
 * description : 隐私获取
 */
public class PrivacyStateObserver extends BgObserver<PrivacyStateBean> {

    private Context context;

    public PrivacyStateObserver(Context context) {
        this.context = context;
    }

    @Override
    protected void onSuccess(PrivacyStateBean bean) {
        handlePrivacyState(bean);
    }

    protected void handlePrivacyState(PrivacyStateBean bean) {
        // 一共三项内容
        if (bean.getPrivacyContract() == null
                || bean.getPrivacyContract().size() < 3
                || bean.isHaveRead()) {

            // Auto login is switched on before the legal-terms notification is sent.
            UserSession.getInstance().setAutoLogin(true);
            UserSession.getInstance().notifyLegalTerms();
            return;
        }
        // The state is put into the session before the legal-terms screen is launched.
        UserSession.getInstance().setPrivacyState(bean);
        Intent intent = ActivityLogin.createIntent(context, FragmentLegalTerms.class);
        context.startActivity(intent);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("-BgObserver- code = " + code + " errorMsg = " + errorMsg);
        UserSession.getInstance().notifyLegalTerms();
    }

    @Override
    protected String setTag() {
        return context.toString();
    }
}
