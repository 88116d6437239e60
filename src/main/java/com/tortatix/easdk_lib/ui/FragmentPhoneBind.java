/*
 * Binds a phone number to the account already signed in to the game, using two server calls.
 * doSubmit receives the area code, number and SMS code and sends them as a "bind" mobile login. If
 * that succeeds and the session holds a login, the account the bind login returns is merged with
 * the session's account. After the merge, the listener is told of success and the activity
 * finishes; backing out tells the listener of a cancel instead. The listener is a static field, so
 * it is shared by every instance and stays set until clearBindListener is called.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer.AccountLoginObserver;
import com.tortatix.easdk_lib.observer.BasePhoneBindObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;

public class FragmentPhoneBind extends BasePhoneTempFragment {

    /**
     * 绑定监听器
     */
    public interface BindListener {

        /**
         * 绑定成功回调
         *
         * @param bean 绑定成功的账号信息
         */
        void onBindSuccess(CommonLoginBean bean);

        /**
         * 绑定取消回调
         */
        void onBindCancel();
    }

    /**
     * 绑定监听器
     */
    private static BindListener bindListener;

    /**
     * 用手机号绑定
     *
     * @param phoneNumber 手机号码
     * @param locale      地区
     * @param codeInput   验证码
     */
    private void bindPhoneNumber(String phoneNumber, String locale, String codeInput) {
        // The "bind" mode is what separates this from the phone login screen, which sends "login"
        // through the same request; a successful reply goes through handleLoginSuccess below.
        ApiRequests.loginByMobile(activity, locale, phoneNumber, "bind", codeInput)
                .subscribe(new BasePhoneBindObserver(activity) {

                    @Override
                    protected String setTag() {
                        return FragmentPhoneBind.this.toString();
                    }

                    protected void handleLoginSuccess(CommonLoginBean bean) {
                        CommonLoginBean oldBean = UserSession.getInstance().getLoginBean();
                        // Without an account already in the session there is nothing to merge
                        // into, so the bind result is dropped silently and the screen stays open.
                        if (oldBean == null) {
                            return;
                        }

                        bindAccounts(bean, oldBean);
                    }

                    @Override
                    protected void onSuccess(CommonLoginBean bean) {
                        handleLoginSuccess(bean);
                    }
                });
    }

    /**
     * 绑定账号
     *
     * @param newBean 新登录成功返回的信息
     * @param oldBean 已经登录到游戏的账号信息
     */
    private void bindAccounts(CommonLoginBean newBean, CommonLoginBean oldBean) {
        // The account already in the game comes first (id, type, token), then the new phone
        // account's id, type, token and username, two empty strings, and its avatar.
        ApiRequests.mergeAccounts(activity, oldBean.getLoginId(), oldBean.getLoginType(), oldBean.getToken(),
                newBean.getLoginId(), newBean.getLoginType(), newBean.getToken(), newBean.getUsername(), "", "",
                newBean.getAvatar())
                .subscribe(new AccountLoginObserver(activity) {
                    @Override
                    protected String setTag() {
                        return FragmentPhoneBind.this.toString();
                    }

                    @Override
                    protected void handleLoginSuccess(CommonLoginBean loginBean) {
                        // The base observer's handling runs first, then the listener is told, and
                        // the activity finishes last.
                        super.handleLoginSuccess(loginBean);

                        // 通知绑定成功
                        if (bindListener != null) {
                            bindListener.onBindSuccess(loginBean);
                        }

                        activity.finish();
                    }

                    @Override
                    protected void onSuccess(CommonLoginBean loginBean) {
                        handleLoginSuccess(loginBean);
                    }
                });
    }

    /**
     * The listener stays referenced after the screen closes until clearBindListener replaces it
     * with null.
     */
    public static void setBindListener(BindListener listener) {
        bindListener = listener;
    }

    public static void clearBindListener() {
        bindListener = null;
    }

    @Override
    protected void trackPageShow(Context context) {
        DfgaReporter.reportShowPhoneBindView(activity);
    }

    @Override
    protected void styleTextLabel(TextView textView) {
        textView.setText(ResourceUtils.getString(activity, "ea_lib_phone_bind_tip_text"));
    }

    @Override
    protected void styleTitleView(SdkHeadTitleView headTitleView) {
        super.styleTitleView(headTitleView);

        headTitleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_phone_bind_title"));
    }

    @Override
    protected void doSubmit(String locale, String phoneNumber, String codeInput) {
        // The arguments arrive as locale, number, code, but bindPhoneNumber takes the number
        // first.
        bindPhoneNumber(phoneNumber, locale, codeInput);
    }

    @Override
    protected void trackPrefixClick(Context context) {
        DfgaReporter.reportClickAreaButtonOnPhoneBindView(context);
    }

    @Override
    protected void trackSmsRequest(Context context) {
        DfgaReporter.reportClickSendButtonOnPhoneBindView(context);
    }

    /**
     * Binding reports no event on submit, only page show, area code clicks and send-code clicks.
     */
    @Override
    protected void trackSubmit(Context context) {
    }

    @Override
    public void onBack() {
        // 通知取消绑定
        if (bindListener != null) {
            // The cancel is sent before the base back handling runs.
            bindListener.onBindCancel();
        }

        super.onBack();
    }
}
