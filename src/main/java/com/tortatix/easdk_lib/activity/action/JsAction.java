package com.tortatix.easdk_lib.activity.action;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_lib.activity.ActivityApi;
import com.tortatix.easdk_lib.activity.JsResultUtils;

/**
 * One page action, looked up by name in ActivityImpl.
 */
public interface JsAction {

    /**
     * For names the SDK does not know: the raw data goes to the game's WebCloseCallback, whose
     * answer is the page's result. Without a callback (plain open) the page gets an error.
     */
    JsAction DEFAULT_ACTION = new JsAction() {
        @Override
        public void execute(Context context, String data, final ResultCallBack resultCallBack, ActivityApi.WebCloseCallback webCloseCallback) {
            if (webCloseCallback == null) {
                resultCallBack.onResult(JsResultUtils.error(ResourceUtils.getString(context, "wp_act_error_function_not_exist")));
                return;
            }
            // The page is answered only when the game calls respond, which may be later or, if the
            // game never calls it, not at all.
            webCloseCallback.onJsAction(data, new ActivityApi.JsResponder() {
                @Override
                public void respond(String result) {
                    resultCallBack.onResult(result);
                }
            });
        }
    };

    /**
     * data is the raw text from the page; the actions here answer once through resultCallBack.
     */
    void execute(Context context, String data, ResultCallBack resultCallBack, ActivityApi.WebCloseCallback webCloseCallback);
}
