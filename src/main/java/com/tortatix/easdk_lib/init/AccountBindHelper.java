/*
 * Opens an account-binding screen for the current session's login data and reports the result
 * through a BindCallback. For login types "ge" and "au" it opens the user-bind fragment, unless
 * two or more third-party bindings already exist, in which case it only shows a toast. For any
 * other type it opens the phone-bind fragment. Each path registers a static listener on the
 * fragment class before starting the activity. On success the listener rewrites the encrypted
 * login cache, then forwards the outcome to the callback and clears itself.
 */
package com.tortatix.easdk_lib.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.ui.ActivityBind;
import com.tortatix.easdk_lib.ui.ActivityPhone;
import com.tortatix.easdk_lib.ui.FragmentPhoneBind;
import com.tortatix.easdk_lib.ui.FragmentUserBind;
import com.tortatix.easdk_lib.ui.presenter.UserBindPresenter;

/**
 * 账号绑定帮助类，处理账号绑定
 *
 */

public final class AccountBindHelper {

    public static void bindAccount(final Context context, final BindCallback callback) {
        CommonLoginBean data = UserSession.getInstance().getLoginBean();
        // Without a session login bean nothing is opened and the callback is never invoked.
        if (data == null) {
            return;
        }

        Intent intent;
        if ("ge".equals(data.getLoginType()) || "au".equals(data.getLoginType())) {
            // The check is size > 1, so a list of two entries shows the toast and returns without
            // calling either callback method. A null list or a single entry continues to the bind
            // screen.
            if (data.getThirds() != null && data.getThirds().size() > 1) {
                ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_has_bind_all_third_hint"));
                return;
            }

            // The listener is registered statically before startActivity, so the fragment created
            // in the new activity can reach it.
            FragmentUserBind.setListener(new FragmentUserBind.UserBindListener() {

                @Override
                public void onBindSuccess() {
                    // The cache is rewritten before onBound runs, so the caller already sees a
                    // persisted copy of the session bean.
                    AccountBindHelper.refreshLoginCache();
                    callback.onBound();
                    FragmentUserBind.clearListener();
                }

                @Override
                public void onBindCancel() {
                    callback.onCancelled();
                    FragmentUserBind.clearListener();
                }
            });
            Bundle bundle = new Bundle();
            // The fragment receives its presenter as a fully qualified class name under the
            // "presenter_clazz_name" key.
            bundle.putString("presenter_clazz_name", UserBindPresenter.class.getName());
            intent = ActivityBind.createIntent(context, FragmentUserBind.class, bundle);
        } else { // bind phone
            FragmentPhoneBind.setBindListener(new FragmentPhoneBind.BindListener() {
                @Override
                public void onBindCancel() {
                    callback.onCancelled();
                    // As with the user bind listener, both outcomes clear the static listener.
                    FragmentPhoneBind.clearBindListener();
                }

                @Override
                public void onBindSuccess(CommonLoginBean data) {
                    AccountBindHelper.refreshLoginCache();
                    callback.onBound();
                    FragmentPhoneBind.clearBindListener();
                }
            });
            intent = ActivityPhone.createIntent(context, FragmentPhoneBind.class, null);
        }
        context.startActivity(intent);
    }

    /**
     * Re-reads the session bean rather than using the listener's argument and persists it through
     * LoginHelper.updateLoginCache. A null bean leaves the cache file untouched.
     */
    private static void refreshLoginCache() {
        // update cache
        CommonLoginBean result = UserSession.getInstance().getLoginBean();
        if (result == null) {
            return;
        }
        LoginHelper.updateLoginCache(result);
    }

    /**
     * For each opened screen, onBound runs after a successful bind and onCancelled runs after a
     * cancel. Neither runs when bindAccount returns early.
     */
    public interface BindCallback {
        void onBound();
        void onCancelled();
    }
}
