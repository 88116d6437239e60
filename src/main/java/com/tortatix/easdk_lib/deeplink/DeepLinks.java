/*
 * Turns an incoming deep link into a game event and reports it. handleDeepLink parses the intent
 * and dispatches the event at once if the SDK session is initialized. Otherwise the event is
 * parked in UserSession until dispatchPendingDeepLink sends and clears it. Dispatch adds the
 * player id as uid when a login result exists and reports to both GameEventRecorder and
 * DfgaReporter. isDeepLinkSupported checks whether any activity handles the event scheme.
 */
package com.tortatix.easdk_lib.deeplink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.GameEventRecorder;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Deep link 工具类
 */
public final class DeepLinks {

    /**
     * dispatch pending deep link event
     */
    public static void dispatchPendingDeepLink(Context context) {
        EventCallback eventCallback = UserSession.getInstance().getCallbackListener();
        if (eventCallback != null) {
            // The parked event is cleared only after dispatch, so an exception inside
            // dispatchEvent leaves it in place for a later call.
            dispatchEvent(context, eventCallback.getEventName(), eventCallback.getParams());
            UserSession.getInstance().setCallbackListener(null);
        }
    }

    /**
     * process deep link
     */
    public static void handleDeepLink(Context context, Intent intent) {
        EventCallback eventCallback = parseDeepLink(context, intent);
        if (eventCallback == null) {
            return ;
        }
        if (UserSession.getInstance().isInited()) {
            dispatchEvent(context, eventCallback.getEventName(), eventCallback.getParams());
        } else {
            UserSession.getInstance().setCallbackListener(eventCallback);
        }
    }


    private static void dispatchEvent(Context context, String eventName, Map<String, String> params) {
        // The recorder copy is taken before uid is added, then uid goes into both maps. A non-null
        // map passed in is changed in place.
        if (params == null) params = new HashMap<>();
        Map<String, String> mapDfga = new HashMap<>(params);
        PlayerLoginResultBean loginResultBean = UserSession.getInstance().getPlayerLoginResult();
        if (loginResultBean != null) {
            params.put("uid", loginResultBean.getPlayerId());
            mapDfga.put("uid", loginResultBean.getPlayerId());
        }
        // GameEventRecorder gets a String-to-Object copy, while DfgaReporter gets the params map
        // itself.
        GameEventRecorder.reportEvent(eventName, new HashMap<String, Object>(mapDfga));
        DfgaReporter.uploadEvent(context, eventName, params);
    }




    /***
     * check deep link
     * @param intent intent object from deep link
     * @return parsed event, or null if the intent holds no event deep link
     */
    private static EventCallback parseDeepLink(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        String facebookAppId = XmlConfig.getFacebookAppId(context);
        String wmDeepLinkUrl = "examplegame" + facebookAppId + "://event";
        String uriStr = uri.toString();
        String eventName;
        if (!TextUtils.isEmpty(uriStr) && uriStr.startsWith(wmDeepLinkUrl)) {
            // getQueryParameter decodes the value, while the params map below keeps raw, undecoded
            // text.
            eventName = uri.getQueryParameter("eventName");
        } else {
            return null;
        }
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        EventCallback eventCallback = new EventCallback();
        eventCallback.setEventName(eventName);
        int index = uriStr.indexOf("?");
        if (index != -1) {
            String params = uriStr.substring(index + 1);
            String[] paramArr = params.split("&");
            if (paramArr.length >= 2) {
                Map<String, String> paramMap = new HashMap<>();
                for (int i = 0; i < paramArr.length; i++) {
                    String[] keyValue = paramArr[i].split("=");
                    if (keyValue.length >= 2) {
                        paramMap.put(keyValue[0], keyValue[1]);
                    }
                }
                eventCallback.setParams(paramMap);
            }
        }
        Logger.info("--DeepLink--deepLink data : " + eventCallback.toString());
        return eventCallback;
    }


    /**
     * 判断设备是否支持deeplink
     */
    public static boolean isDeepLinkSupported(Context context) {
        String wmDeepLinkUrl = "examplegame" + XmlConfig.getFacebookAppId(context) + "://event";
        boolean isSupported = true;
        // isSupported starts true and turns false only when no activity resolves the scheme. An
        // exception is logged and leaves it true.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(wmDeepLinkUrl));
            ComponentName resolve = intent.resolveActivity(context.getPackageManager());
            if (resolve == null) isSupported = false;
        } catch (Exception e) {
            Logger.error("--DeepLink--" + e.getMessage());
        }
        return isSupported;
    }
}
