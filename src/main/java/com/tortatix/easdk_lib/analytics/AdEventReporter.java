/*
 * Builds flat parameter maps for login, first-pay, payment and app-open events and hands them to
 * the AdStatisticsManager singleton. Each method fetches that singleton on every call and holds no
 * state of its own. Every map carries versionCode exactly as AppInfoUtil.getVersionCode returns
 * it, not converted to text. Some methods report to more than one tracker entry point, reusing or
 * copying the map they built first.
 */
package com.tortatix.easdk_lib.analytics;

import android.content.Context;

import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.easdk_base.utils.AppInfoUtil;

import java.util.HashMap;

public final class AdEventReporter {

    /**
     * Sends event "Login_Begin" whose map holds that same name as a key with the value 1, plus
     * versionCode.
     */
    public static void reportLoginBegin(Context context) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("Login_Begin", 1);
        params.put("versionCode", AppInfoUtil.getVersionCode(context));
        AdStatisticsManager.getInstance().trackEvent("Login_Begin", params);
    }

    public static void reportLogin(Context context, String playerId) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("uid", playerId);
        params.put("versionCode", AppInfoUtil.getVersionCode(context));
        AdStatisticsManager.getInstance().trackEvent("Login", params);
    }

    /**
     * Reports two events: a generic "New_login" through trackEvent, then trackNewLogin with
     * playerLoginType as its own argument. playerLoginType is never placed in either map.
     */
    public static void reportNewLogin(Context context, String playerId, String playerLoginType) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("uid", playerId);
        params.put("versionCode", AppInfoUtil.getVersionCode(context));
        AdStatisticsManager.getInstance().trackEvent("New_login", params);

        // A separate map is filled so the map already passed to trackEvent gets no extra keys. The
        // copy adds Value "0" and Currency "TWD" on top of uid and versionCode.
        HashMap<String, Object> paramsNew = new HashMap<>(5);
        paramsNew.putAll(params);
        paramsNew.put("Value", "0");
        paramsNew.put("Currency", "TWD");
        AdStatisticsManager.getInstance().trackNewLogin(paramsNew, playerLoginType);
    }

    public static void reportFirstPay(Context context, String playerId, String roleId,
                                      String serverId, double value, String contentId, String currency) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("uid", playerId);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("versionCode", AppInfoUtil.getVersionCode(context));
        AdStatisticsManager.getInstance().trackEvent("First_pay", params);

        // The copy has the same four keys as params; value, contentId and currency go to
        // trackFirstPay as arguments, not as map entries.
        HashMap<String, Object> paramsNew = new HashMap<>(6);
        paramsNew.putAll(params);
        AdStatisticsManager.getInstance().trackFirstPay(paramsNew, value, contentId, currency);
    }

    /**
     * One map holding uid, roleid, serverid, payType, productId and versionCode goes to both
     * trackPayment and trackPurchase, so both calls receive the same instance. value and currency
     * travel as arguments, not as map entries.
     */
    public static void reportPay(Context context, String playerId, String roleId, String serverId,
                                 double value, String currency, String productId, String payType) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", playerId);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("payType", payType);
        params.put("productId", productId);
        params.put("versionCode", AppInfoUtil.getVersionCode(context));
        AdStatisticsManager.getInstance().trackPayment(value, currency, params);
        AdStatisticsManager.getInstance().trackPurchase(value, currency, params);
    }

    /**
     * Same shape as reportLoginBegin: key "open" set to 1 under event "open".
     */
    public static void reportOpen(Context context) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("open", 1);
        params.put("versionCode", AppInfoUtil.getVersionCode(context));
        AdStatisticsManager.getInstance().trackEvent("open", params);
    }
}
