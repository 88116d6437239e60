/*
 * Callback interfaces through which the SDK reports results back to the game. They are nested in
 * one marker interface, so callers write names such as IEASdkAPICallback.ISdkLoginCallback. Nested
 * interfaces are implicitly public and static.
 */
package com.tortatix.easdk_lib;

import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_lib.bean.ObbFileStatus;
import com.tortatix.easdk_lib.bean.SkuDetailsBean;

import java.util.List;

public interface IEASdkAPICallback extends Proguard {

    interface ISdkInitCallback {
        /**
         * sdk初始化完成
         */
        void onInitFinish();

    }

    /**
     * Success carries the user id and token; fail and cancel carry nothing. Logout is reported
     * separately through ISdkLogoutCallback.
     */
    interface ISdkLoginCallback {
        /**
         * 登录成功
         * @param userId 用户id
         * @param token 登陆token
         */
        void onLoginSuccess(String userId, String token);

        /**
         * 登录失败
         */
        void onLoginFail();

        /**
         * 登录取消
         */
        void onLoginCancel();
    }

    interface ISdkLogoutCallback {
        /**
         * 登出成功
         */
        void onLogoutSuccess();
    }

    interface ISdkBindCallback {
        /**
         * 绑定成功
         */
        void onSuccess();

        /**
         * 取消
         */
        void onCancel();

    }

    interface ISdkPayCallback {
        /**
         * 支付成功
         * @param orderNo 订单号
         */
        void onPaySuccess(String orderNo);

        /**
         * 支付失败
         */
        void onPayFail();

        /**
         * 支付取消
         */
        void onPayCancel();
    }

    interface ISdkFbShareCallback{
        void onShareSuccess();
        void onShareCancel();
        void onShareError();
    }

    /**
     * Three outcomes: a list of OBB file states, a numeric error code, or no OBB file on the
     * store.
     */
    interface ISdkGetExternalFilesCallback{
        /*
        *成功返回obbinfo列表*/
        void onObbInfo(List<ObbFileStatus> obbInfoList);

        /*
        *        返回失败错误码*/
        void onFailed(int errorCode);
        void noObbFileInGooglePlay();
    }

    /**
     * A generic result, where T is Boolean, Object or ArchivesDetail in EASdkPlatform's methods;
     * failure carries a code and a message.
     */
    interface ValueCallback<T> {
        void onSuccess(T messages);

        void onFail(int errorCode, String errorMsg);
    }

    interface ISdkGetPurchaseProductCallback {
        void onGetSuccess (List<SkuDetailsBean> skuDetailsBeans);
        void onGetFailed();
    }

    /**
     * Used by openUrlByGame: onJsAction delivers an event name together with an IResultCallback
     * that takes a string result, and onWebClose reports that the page closed.
     */
    interface IActivityCallback {

        void onJsAction(String eventName, IEASdkAPICallback.IResultCallback callback);

        void onWebClose();
    }

    interface IResultCallback {

        void onResult(String result);
    }
}
