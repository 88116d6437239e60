package com.tortatix.easdk_lib.activity.action;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.activity.ActivityApi;
import com.tortatix.easdk_lib.activity.bean.JsResultBean;

/**
 * Opens the user center as the game's startPersonHome does, keeping the flag the game last gave
 * it; the page is answered once the opening has been asked for.
 */
public class AccountCenterAction implements JsAction {
    @Override
    public void execute(Context context, String data, ResultCallBack resultCallBack, ActivityApi.WebCloseCallback webCloseCallback) {
        // The page's data is not used; the flag comes from UserSession.
        EASdkPlatform.getInstance().startPersonHome(context, UserSession.getInstance().isSdkEnabled());
        // Success is sent right after the request, without waiting for the user center to show or
        // close.
        resultCallBack.onResult(JsonUtils.toJson(new JsResultBean(0, "", null)));
    }
}
