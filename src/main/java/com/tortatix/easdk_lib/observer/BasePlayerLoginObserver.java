/*
 * Handles player login results. On success it toasts the player id with a message chosen from the
 * account name in UserSession, then reports a login success with a matching account type. On
 * failure it logs the error, toasts a network error for code -1 and reports a login failure tagged
 * with a login type code. The session's account name drives both paths and counts as guest ("ge")
 * when empty.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

/**
 * description : 玩家登录观察者父类
 */

public abstract class BasePlayerLoginObserver extends UiObserver<PlayerLoginResultBean> {

    protected BasePlayerLoginObserver(Context context) {
        super(context);
    }

    @Override
    protected void onSuccess(PlayerLoginResultBean playerLoginResultBean) {
        handleLoginResult(playerLoginResultBean);
    }

    /**
     * This is an overridable hook. A subclass that overrides it should call super to keep the
     * toast and the success report.
     */
    protected void handleLoginResult(PlayerLoginResultBean bean) {
        checkLoginChange(bean);
    }

    private void checkLoginChange(PlayerLoginResultBean bean) {
        Context context = this.context;
        // The hint is a string-resource name resolved through ResourceUtils. These defaults apply
        // when the account name is empty or matches no case below.
        String hint = "ea_lib_player_has_loggedin";
        String accountType = "ge";

        // With no account name, the generic "logged in" hint is shown and the report uses type
        // "ge".
        if (TextUtils.isEmpty(UserSession.getInstance().getAccountName())) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, hint)
                    + " " + bean.getPlayerId());
        } else {
            String accountName = UserSession.getInstance().getAccountName();
            // For example, "au" picks the phone change message and reports type "phone". "ge"
            // changes only the hint. An unknown name such as "xx" keeps the generic hint and type
            // "ge".
            switch (accountName) {
                case "ge":
                    hint = "ea_lib_login_type_change_guest_text";
                    break;
                case "fb":
                    hint = "ea_lib_login_type_change_facebook_text";
                    accountType = "fb";
                    break;
                case "google":
                    hint = "ea_lib_login_type_change_google_text";
                    accountType = "google";
                    break;
                case "au":
                    hint = "ea_lib_login_type_change_phone_text";
                    accountType = "phone";
                    break;
            }
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, hint)
                            + " " + bean.getPlayerId());
        }
        // This runs after either branch, so each success is reported once.
        DfgaReporter.reportLoginSuccess(context, accountType, bean.getPlayerId());
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.error("BasePlayerLoginObserver code = " + code + " errorMsg = " + errorMsg);
        if (code == -1) {
            ToastManager.getInstance(context).makeCommonToast(
                    ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
        }
        // Code and message are joined as "code:message", so code 500 with "timeout" becomes
        // "500:timeout".
        reportError(code + ":" + errorMsg);
    }

    /**
     * An empty account name falls back to "ge" before it is converted to a login type code.
     */
    private void reportError(String errorMessage) {
        final String accountName;
        if(!TextUtils.isEmpty(UserSession.getInstance().getAccountName())){
            accountName = UserSession.getInstance().getAccountName();
        } else {
            // 默认为游客
            accountName = "ge";
        }
        String loginTypeCode = LoginChannelUtil.toLoginTypeCode(accountName);
        DfgaReporter.reportLoginFail(context, loginTypeCode, errorMessage);
    }
}
