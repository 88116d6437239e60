/*
 * Runs the account bind flow. bind starts the third-party sign-in through ThirdPartyLoginManager,
 * and on success merge sends the session's current login together with the third-party identity to
 * ApiRequests.mergeAccounts. A cancelled or failed sign-in ends in a toast whose string name
 * ConvertUtil builds from the login type. A successful merge replaces the session's login bean
 * before BindView.onBound is called. The presenter keeps no fields, so one instance can serve
 * repeated binds.
 */
package com.tortatix.easdk_lib.ui.presenter;

import android.app.Activity;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.utils.ConvertUtil;
import com.tortatix.oversea.login.LoginType;
import com.tortatix.oversea.login.ThirdPartyLoginCallback;
import com.tortatix.oversea.login.ThirdPartyLoginManager;
import com.tortatix.oversea.login.ThirdPartyLoginResult;

/**
 * Binds a Google or Facebook account to the account in the session: third-party sign-in, then the
 * bind (merge) request. FragmentUserBind loads it by class name, so it keeps a public no-arg
 * constructor.
 */
public class UserBindPresenter {

    public interface BindView {
        /** The merged login is already in the session. */
        void onBound();
    }

    public UserBindPresenter() {
    }

    public void bind(final Activity activity, final LoginType type, final BindView view) {
        // Only onSuccess goes on to the server; a cancel or an error stops the flow with a toast
        // and the view is never told.
        ThirdPartyLoginManager.getInstance().login(activity, type, new ThirdPartyLoginCallback() {
            @Override
            public void onCancel() {
                // The string name comes from the channel, so Google looks up
                // ea_lib_google_login_cancel_text and FB looks up ea_lib_fb_login_cancel_text.
                ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, ConvertUtil.getCancelTipKey(type)));
            }

            @Override
            public void onSuccess(ThirdPartyLoginResult result) {
                merge(activity, type, result, view);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, ConvertUtil.getErrorTipKey(type)));
            }
        });
    }

    /** The current account goes first and the third-party login second, as in the phone bind. */
    private void merge(final Activity activity, LoginType type, ThirdPartyLoginResult result, final BindView view) {
        CommonLoginBean current = UserSession.getInstance().getLoginBean();
        // The arguments go in this order: the current login id, type and token; then the
        // third-party user id, the channel ("fb" or "google"), the token, name and email; then an
        // empty string; then the avatar.
        ApiRequests.mergeAccounts(activity, current.getLoginId(), current.getLoginType(), current.getToken(),
                result.getUserId(), ConvertUtil.toChannel(type), result.getToken(), result.getUserName(),
                result.getEmail(), "", result.getAvatar())
                .subscribe(new UiObserver<CommonLoginBean>(activity) {
                    @Override
                    protected void onSuccess(CommonLoginBean bean) {
                        // The session is updated first, so onBound already sees the merged login.
                        UserSession.getInstance().setLoginBean(bean);
                        view.onBound();
                    }

                    @Override
                    protected void onError(int code, String message) {
                        Logger.error("UserBindPresenter--- code = " + code + " errorMsg = " + message);
                        // Only code -1 shows the network-error toast. Any other failure is only
                        // logged, and BindView gets no call.
                        if (code == -1) {
                            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_bind_net_error_text"));
                        }
                    }

                    @Override
                    protected String setTag() {
                        return activity.toString();
                    }
                });
    }
}
