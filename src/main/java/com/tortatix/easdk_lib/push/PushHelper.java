/*
 * Static helpers link push notifications to the game backend. registerPush sends the FCM token
 * saved by the messaging service together with the session's player token, player id, role and
 * server. pushClickEvent reports a tapped notification's URL along with that same token.
 * fetchToken asks Firebase for the current token. Results reach callers through an optional
 * callback or listener, and a null one is simply skipped.
 */
package com.tortatix.easdk_lib.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.BgObserver;

public final class PushHelper {

    public static void registerPush(final Context context, String roleId, String serverId, final IEASdkAPICallback.ValueCallback<Boolean> callback) {
        // Missing context, role or server fails at once with code 60001, and no request is sent.
        if (context == null || TextUtils.isEmpty(roleId) || TextUtils.isEmpty(serverId)) {
            if (callback != null)
                callback.onFail(60001, "registerPush param should not be null !");
            return;
        }
        PlayerLoginResultBean playerLoginResultBean = UserSession.getInstance().getPlayerLoginResult();
        // A player login result must already be in the session; without one, the same code 60001
        // comes back with a hint to submit game info first.
        if (roleId == null || playerLoginResultBean == null) {
            if (callback != null)
                callback.onFail(60001, "please call submitGameInfo method first !");
            return;
        }
        // Read from preferences, where the messaging service stores each new token.
        String fcmToken = AppPreferences.getFcmToken(context);
        ApiRequests.registerPush(context, playerLoginResultBean.getToken(), playerLoginResultBean.getPlayerId(), roleId, serverId, fcmToken, new BgObserver<Object>() {
            @Override
            protected void onSuccess(Object result) {
                // Any server result counts as success: the response body is ignored and the
                // callback receives true.
                if (callback != null)
                    callback.onSuccess(true);
            }

            @Override
            protected void onError(int code, String msg) {
                if (callback != null)
                    callback.onFail(code, msg);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected boolean nullable() {
                return true;
            }
        });
    }

    public static void pushClickEvent(Context context, String extrasUrl) {
        ApiRequests.reportPushClick(context, extrasUrl, AppPreferences.getFcmToken(context));
    }

    /**
     * The listener receives the raw task, so it must check whether the task succeeded and read the
     * token itself.
     */
    public static void fetchToken(final OnCompleteListener<String> listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (listener != null) {
                    listener.onComplete(task);
                }
            }
        });
    }
}
