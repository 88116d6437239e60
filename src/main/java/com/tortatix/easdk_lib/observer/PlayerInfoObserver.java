/*
 * Asks the server to clear the current player's stored user info. The request is subscribed with
 * an instance of this observer whose success and error callbacks are empty, so the result is
 * dropped.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

public class PlayerInfoObserver extends UiObserver<Object> {

    /**
     * No request is sent when the session holds no player login result.
     */
    public static void cleanUserInfo(Context context){
        PlayerLoginResultBean bean = UserSession.getInstance().getPlayerLoginResult();
        if(bean == null){
            return;
        }
        ApiRequests.cleanUserInfo(context, bean.getPlayerId()).subscribe(
                new PlayerInfoObserver(context));
    }

    public PlayerInfoObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        return context.toString();
    }

    @Override
    protected void onSuccess(Object result) {
    }

    @Override
    protected void onError(int code, String errorMsg) {

    }
}
