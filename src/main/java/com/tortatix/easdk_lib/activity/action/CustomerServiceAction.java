/*
 * Page action that opens customer service and then tells the page it succeeded.
 */
package com.tortatix.easdk_lib.activity.action;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.activity.ActivityApi;
import com.tortatix.easdk_lib.activity.bean.JsResultBean;

/**
 * Opens the customer service screen as the game's startCustomService does.
 */
public class CustomerServiceAction implements JsAction {
    @Override
    public void execute(Context context, String data, ResultCallBack resultCallBack, ActivityApi.WebCloseCallback webCloseCallback) {
        // The page's data and the close callback are not used by this action.
        EASdkPlatform.getInstance().startCustomService(context);
        // Success, code 0, is replied as soon as startCustomService returns, whatever that call
        // did.
        resultCallBack.onResult(JsonUtils.toJson(new JsResultBean(0, "", null)));
    }
}
