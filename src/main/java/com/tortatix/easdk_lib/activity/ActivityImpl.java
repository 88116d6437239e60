/*
 * Opens web pages in an in-app web view through ActivitySDK and answers the requests those pages
 * send back. Each open path first sets up the ActivitySDK singleton, either with a config built
 * here (header JSON, game id and session key for signing, plus listeners) or with one the caller
 * supplies. It may then append a barStyle query parameter before showing the URL. JS messages
 * arrive as JSON strings: handleJsAction parses them, picks a JsAction class by name from a lazily
 * built map, makes a fresh instance and runs it. The webCloseCallback field is shared state: open
 * clears it, openWithCallback sets it, and the close listener and the actions read it when events
 * arrive.
 */
package com.tortatix.easdk_lib.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.activity.action.AccountCenterAction;
import com.tortatix.easdk_lib.activity.action.CustomerServiceAction;
import com.tortatix.easdk_lib.activity.action.JsAction;
import com.tortatix.easdk_lib.activity.action.UserInfoAction;
import com.tortatix.easdk_lib.bean.Header;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityImpl implements ActivityApi {
    /**
     * Read when the page closes, not when the config is built, so the value from the latest open
     * call is the one a registered listener will use.
     */
    private WebCloseCallback webCloseCallback;

    /**
     * Maps JS action names to action classes; it stays null until getActionMap first fills it.
     */
    private Map<String, Class<? extends JsAction>> actionMap;

    /**
     * Used by open and openWithCallback; the anonymous listeners capture the given context, so
     * actions run against the activity that opened the page.
     */
    private ActivityConfig buildConfig(final Context context) {
        ActivityConfig.Builder configBuilder = new ActivityConfig.Builder()
                .addHeadInfo("headerdata", Header.getHeaderJson(context))
                .addSignInfo(String.valueOf(UserSession.getInstance().getGameId()), UserSession.getInstance().getSessionKey())
                .setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
                    @Override
                    public void onJsAction(String data, ResultCallBack resultCallBack) {
                        handleJsAction(context, data, resultCallBack);
                    }
                })
                .setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
                    @Override
                    public void onWebClose() {
                        if (webCloseCallback != null) {
                            webCloseCallback.onWebClose();
                        }
                    }
                });
        return configBuilder.build();
    }

    /**
     * 处理JS action
     */
    private void handleJsAction(Context context, String data, ResultCallBack resultCallBack) {
        Logger.debug("-ActivityImpl-data = " + data);
        // Null or empty data gets an error result instead of a parse attempt, and each early exit
        // still answers resultCallBack once.
        if (TextUtils.isEmpty(data)) {
            resultCallBack.onResult(JsResultUtils.error("action is empty"));
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            resultCallBack.onResult(JsResultUtils.error("data to jsonObject error"));
            return;
        }
        // optString returns an empty string for a missing key, so a message without funcname
        // matches no map entry and gets the default action.
        String actionName = jsonObject.optString("funcname");
        String type = jsonObject.optString("type");
        //如果是自定义的type值，则通过type去获取对应的Action；否则直接获取funcname的action
        JsAction action = getAction("custom".equals(actionName) ? type : actionName);
        // The raw data string, not the parsed object, is what the action receives, so each action
        // parses the fields it needs itself.
        action.execute(context, data, resultCallBack, webCloseCallback);
    }

    /**
     * A new instance is made per message, so actions keep no state between calls. Unknown names,
     * or a class that can't be created (newInstance needs an accessible no-arg constructor), fall
     * back to JsAction.DEFAULT_ACTION. Example: "openCustomerService" yields a new
     * CustomerServiceAction, while "foo" yields the default action.
     */
    private JsAction getAction(String actionName) {
        JsAction action = JsAction.DEFAULT_ACTION;
        Class<? extends JsAction> clazz = getActionMap().get(actionName);
        if (clazz != null) {
            try {
                action = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("-ActivityImpl-getAction error : " + e.getMessage());
            }
        }
        return action;
    }

    /**
     * Filled on first call only; the initial capacity of 3 matches the three entries put here.
     */
    private Map<String, Class<? extends JsAction>> getActionMap() {
        if (actionMap == null) {
            actionMap = new HashMap<>(3);
            actionMap.put("getUserMes", UserInfoAction.class);
            actionMap.put("openAccountCenter", AccountCenterAction.class);
            actionMap.put("openCustomerService", CustomerServiceAction.class);
        }
        return actionMap;
    }

    private void openWebView(Activity activity, String url, boolean isNeedStatusBar, ActivityConfig config) {
        // init runs on every open, so the config passed for this call replaces any earlier one.
        ActivitySDK.getInstance().init(config);
        if (!url.contains("barStyle") && isNeedStatusBar) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null) {
                HttpUrl newHttpUrl = httpUrl.newBuilder()
                        .addQueryParameter("barStyle", Base64.encodeToString("{\"barState\":\"1\"}".getBytes(), Base64.NO_WRAP))
                        .build();
                url = newHttpUrl.toString();
            }
        }
        ActivitySDK.getInstance().showWebViewWithUrl(activity, url);
    }

    /**
     * 这是在自己APP中打开网页
     */
    @Override
    public void open(Activity activity, String url, boolean isNeedStatusBar) {
        // Cleared so a callback stored by an earlier openWithCallback does not fire for this page.
        webCloseCallback = null;
        openWebView(activity, url, isNeedStatusBar, buildConfig(activity));
    }

    @Override
    public void openWithConfig(Activity activity, String url, boolean isNeedStatusBar, ActivityConfig config) {
        // Only this path calls release before openWebView runs init; webCloseCallback is left as
        // it was, and the supplied config decides which listeners exist.
        ActivitySDK.getInstance().release();
        openWebView(activity, url, isNeedStatusBar, config);
    }

    @Override
    public void openWithCallback(Activity activity, String url, boolean isNeedStatusBar, WebCloseCallback callback) {
        // Stored before the page opens so the close listener and any action run for this page see
        // it.
        webCloseCallback = callback;
        openWebView(activity, url, isNeedStatusBar, buildConfig(activity));
    }
}
