/*
 * Signs a user in with a phone number and SMS code. doSubmit sends a "login" mobile request. On
 * success, the session's account name is set to "au", and the account's player list decides what
 * happens next: more than one player opens the selection screen, while a single player is logged
 * in directly, with new-player events reported first. That player login hands its result to
 * LoginHelper and finishes the activity. A failed phone login is reported to analytics under
 * "phone".
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer.BaseCommonLoginObserver;
import com.tortatix.easdk_lib.observer.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.init.LoginHelper;

import java.util.List;

/**
 * 手机号登录
 */
public class FragmentPhoneLogin extends BasePhoneTempFragment {

    /**
     * 使用指定角色登录
     *
     * @param loginId   登录账号
     * @param loginType 登录类型
     * @param playerId  角色id
     * @param token     登录凭证
     */
    private void loginWithPlayer(String loginId, String loginType, String playerId, String token) {
        // The "user" argument is fixed. On success, the base observer's handling runs first, then
        // LoginHelper receives the result, then the activity finishes.
        ApiRequests.loginPlayer(activity, loginId, loginType, playerId, token,
                "user").subscribe(
                new BasePlayerLoginObserver(activity) {
                    @Override
                    protected String setTag() {
                        return FragmentPhoneLogin.this.toString();
                    }

                    @Override
                    protected void handleLoginResult(PlayerLoginResultBean bean) {
                        super.handleLoginResult(bean);

                        LoginHelper.onLoginResult(bean);
                        activity.finish();
                    }

                    @Override
                    protected void onSuccess(PlayerLoginResultBean bean) {
                        handleLoginResult(bean);
                    }
                }
        );
    }

    /**
     * 手机号登录
     *
     * @param phoneNumber 手机号码
     * @param locale      地区
     * @param codeInput   验证码
     */
    private void requestPhoneLogin(String phoneNumber, String locale, String codeInput) {
        // Same request as binding but in "login" mode; success is routed to handleLoginSuccess
        // below.
        ApiRequests.loginByMobile(activity, locale, phoneNumber, "login", codeInput)
                .subscribe(new BaseCommonLoginObserver(activity) {

                    @Override
                    protected String setTag() {
                        return FragmentPhoneLogin.this.toString();
                    }

                    @Override
                    protected void handleLoginSuccess(CommonLoginBean bean) {
                        super.handleLoginSuccess(bean);

                        // 记录登录时使用的平台
                        UserSession.getInstance().setAccountName("au");

                        // A null or empty player list ends the flow here; only the base handling
                        // and the "au" account name above have run.
                        List<PlayerBean> playerList = bean.getPlayerList();
                        if (playerList != null && !playerList.isEmpty()) {
                            // 已经创建角色
                            if (smsSent) {
                                // smsSent is not declared in this class. When it is set, the hint
                                // toast is shown before the flow continues.
                                ToastManager.getInstance(getActivity())
                                        .makeCommonToast(ResourceUtils.getString(getActivity(),
                                                "ea_lib_phone_temp_login_hint"));
                            }

                            // Two or more players open the selection screen with an empty bundle,
                            // while exactly one player is logged in directly.
                            if (playerList.size() > 1) {
                                startFragment(FragmentSelectPlayer.class, new Bundle());
                            } else {
                                // Comparing "1".equals treats a null flag as not new. A new player
                                // is reported to both the ad reporter and analytics, using the
                                // login type code for "au".
                                if ("1".equals(playerList.get(0).getIsNewUser())) {
                                    AdEventReporter.reportNewLogin(activity, playerList.get(0).getPlayerId(),
                                            LoginChannelUtil.toLoginTypeCode("au"));
                                    DfgaReporter.reportNewLogin(context, playerList.get(0).getPlayerId());
                                }

                                // 使用的第一个角色登录
                                loginWithPlayer(bean.getLoginId(), bean.getLoginType(),
                                        playerList.get(0).getPlayerId(), bean.getToken());
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(CommonLoginBean bean) {
                        handleLoginSuccess(bean);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // The base error handling runs first. The failure is then reported with
                        // code and message joined, so code 5 with message "timeout" gives
                        // "5:timeout".
                        super.onError(code, msg);

                        DfgaReporter.reportLoginFail(context, "phone", code + ":" + msg);
                    }
                });
    }

    @Override
    protected void trackPageShow(Context context) {
        DfgaReporter.reportShowPhoneLoginView(context);
    }

    /**
     * The tip label is left as it is.
     */
    @Override
    protected void styleTextLabel(TextView textView) {
        // do nothing
    }

    @Override
    protected void styleTitleView(SdkHeadTitleView headTitleView) {
        super.styleTitleView(headTitleView);

        headTitleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_phone_login_title"));
    }

    @Override
    protected void doSubmit(String locale, String phoneNumber, String codeInput) {
        // Reorders the arguments to number, locale, code for requestPhoneLogin.
        requestPhoneLogin(phoneNumber, locale, codeInput);
    }

    @Override
    protected void trackPrefixClick(Context context) {
        DfgaReporter.reportClickAreaButtonOnPhoneLoginView(context);
    }

    @Override
    protected void trackSmsRequest(Context context) {
        DfgaReporter.reportClickSendButtonOnPhoneLoginView(context);
    }

    @Override
    protected void trackSubmit(Context context) {
        DfgaReporter.reportClickConfirmButtonOnPhoneLoginView(context);
    }
}
