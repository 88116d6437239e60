/*
 * Sends analytics events to AppsFlyer, Facebook and Firebase from one object. The Builder creates
 * the tracker, and each with* call sets up one SDK at once and marks its type enabled in
 * AdConstant's static flags, which later calls check. Public track* methods take one of three
 * routes: they broadcast an unprefixed name to every enabled SDK, send to a single SDK through
 * sendEvent and dispatchEvent, or log a Facebook or AppsFlyer standard event. Event maps become
 * Bundles of strings for Facebook and Firebase, while AppsFlyer gets the map itself.
 */
package com.tortatix.ad_statistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortatix.easdk_base.utils.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AdTracker {
    /**
     * Prefix for every debug line written by log; setTag can change it.
     */
    private String tag = "Advertise";
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    private AppEventsLogger facebookLogger;

    /**
     * Each with* call initialises its SDK immediately rather than in build, so the enabled flags
     * are already set even if build is never called.
     */
    public static class Builder {
        private AdTracker tracker;

        public Builder(Context context) {
            tracker = new AdTracker(context);
        }

        public Builder withFirebase() {
            tracker.initFirebase();
            return this;
        }

        public Builder withFacebookId(String facebookId) {
            tracker.initFacebook(facebookId);
            return this;
        }

        public Builder withAppsFlyerKey(String afKey) {
            tracker.initAppsFlyer(afKey);
            return this;
        }

        public AdTracker build() {
            return tracker;
        }
    }

    AdTracker(Context context) {
        this.context = context;
    }

    /**
     * 设置log tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 记录游戏内订单
     * appsflyer
     */
    public void trackPurchase(double price, String currency, HashMap<String, Object> eventValue) {
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        // Writes revenue and currency into the caller's map, or into a new one if it was null, and
        // sends it only to AppsFlyer, which throws IllegalStateException if withAppsFlyerKey was
        // never called.
        eventValue.put(AFInAppEventParameterName.REVENUE, price);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        logAppsFlyerEvent(AFInAppEventType.PURCHASE, eventValue);
    }

    /**
     * 广播通用事件方法
     *
     * @param eventName  eventName 为原始事件名称
     */
    public void trackEvent(String eventName, HashMap<String, Object> eventValue) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("eventName can't be null!");
        }
        // Names must be unprefixed because broadcastEvent adds a prefix per SDK: "Create_role"
        // goes out as "af_Create_role", "fb_Create_role" and "ge_Create_role" to whichever SDKs
        // are enabled.
        if (eventName.startsWith("af_") || eventName.startsWith("fb_") || eventName.startsWith("ge_")) {
            throw new IllegalArgumentException("eventName can't include ad sdk pre tag,must orignal event name ,for example:'Create_role',not like 'ge_Create_role'! ");
        }
        broadcastEvent(eventName, eventValue);
    }

    /**
     * facebook: 发送发起结账事件
     *
     * @param eventValue     事件键值对
     * @param price          item价钱
     * @param content_id     item id
     * @param currency       货币类型，例如USD
     */
    public void trackFacebookCheckout(HashMap<String, Object> eventValue, double price,
                                      String content_id, String currency) {
        // eventValue must not be null here, and the caller's map gains the content id and
        // currency; the price travels as the event's value rather than as a parameter.
        eventValue.put(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
        eventValue.put(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Unlike logFacebookEvent, this path only logs and returns when Facebook is not enabled.
        logFacebookEventWithValue(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, eventValue);
    }

    /**
     * facebook：注册事件
     *
     * @param eventValue          事件内容键值对
     * @param registration_method 登录方式，例如login by qq
     */
    public void trackFacebookRegistration(HashMap<String, Object> eventValue, String registration_method) {
        // Requires a non-null map and throws IllegalStateException when Facebook is not enabled.
        eventValue.put(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registration_method);
        logFacebookEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, eventValue);
    }

    /**
     * facebook:完成购买
     */
    public void trackFacebookPurchase(double purchaseAmount, String currency, HashMap<String, Object> eventValue) {
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        log("fbPurchase, purchaseAmount = " + purchaseAmount + " currency = " + currency + " params" + eventValue);
        Bundle bundle = toBundle(eventValue);
        // No enabled-flag check is made here; any exception from building the currency or logging,
        // such as an unknown currency code, is logged and swallowed, so the caller never sees it.
        try {
            facebookLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency), bundle);
        } catch (Exception e) {
            Logger.error(tag + " Currency.getInstance(currency) error : " + e.getMessage());
        }
    }

    /**
     * 只上报到 appsflyer ad sdk
     */
    public void trackAppsFlyerEvent(String eventName, HashMap<String, Object> eventValue) {
        // Goes through dispatchEvent, which adds the prefix itself, so passing "af_x" would send
        // "af_af_x"; empty names are dropped without any log.
        sendEvent(AdConstant.AF_TYPE, eventName, eventValue);
    }

    /**
     * 只上报到 facebook ad sdk
     */
    public void trackFacebookEvent(String eventName, HashMap<String, Object> eventValue) {
        sendEvent(AdConstant.FB_TYPE, eventName, eventValue);
    }

    /**
     * 只上报到 google analytics (firebase)
     */
    public void trackFirebaseEvent(String eventName, HashMap<String, Object> eventValue) {
        sendEvent(AdConstant.FIRE_BASE_TYPE, eventName, eventValue);
    }


    /************************************************init ad sdk****************************************************************/

    /**
     * 初始化firebase analytics
     * 此功能在@Builder 中提供
     */
    private void initFirebase() {
        // Calling withFirebase twice keeps the first instance, and enable ignores a type that is
        // already present.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        AdConstant.enable(AdConstant.FIRE_BASE_TYPE);
    }

    /**
     * 初始化facebook ad sdk
     * 此功能在@Builder 中提供
     */
    private void initFacebook(String facebookid) {
        // The id is only checked for being non-empty; the logger is built from the Context alone.
        if (TextUtils.isEmpty(facebookid)) {
            throw new IllegalArgumentException("facebookid  can't be null!");
        }
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        AdConstant.enable(AdConstant.FB_TYPE);
    }

    /**
     * 初始化appsflyer sdk
     * 此功能在@Builder 中提供
     */
    private void initAppsFlyer(String afKey) {
        // Only validates the key and sets the enabled flag; AppsFlyerLib is used later through its
        // shared instance.
        if (TextUtils.isEmpty(afKey)) {
            throw new IllegalArgumentException("afkey can't be null!");
        }
        AdConstant.enable(AdConstant.AF_TYPE);
    }


    /************************************************send event for single it *********************************/

    /**
     * 上报appsflyer event
     *
     * @param eventName  事件名称
     */
    private void logAppsFlyerEvent(String eventName, Map<String, Object> eventValue) {
        // A direct AppsFlyer call made without withAppsFlyerKey throws here; broadcastEvent checks
        // the flag first and never reaches this throw.
        if (!AdConstant.isEnabled(AdConstant.AF_TYPE)) {
            throw new IllegalStateException("do not support appsflyer ad sdk!");
        }
        log("appsflyerEvent : " + eventName + ": params = " + eventValue);
        // AppsFlyer receives the map with its original value types, not the string Bundle.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
    }

    private void logFirebaseEvent(String eventName, HashMap<String, Object> eventValue) {
        if (!AdConstant.isEnabled(AdConstant.FIRE_BASE_TYPE)) {
            throw new IllegalStateException("do not support firebase analysis!");
        }
        Bundle bundle = toBundle(eventValue);
        // With the flag set but no instance, which can happen when another tracker enabled
        // Firebase because the flags are static, the event is logged at debug level and dropped
        // instead of throwing.
        if (firebaseAnalytics != null) {
            log("firebaseEvent : " + eventName + ": params = " + eventValue);
            firebaseAnalytics.logEvent(eventName, bundle);
        } else {
            log("firebaseEvent error : mFirebaseAnalytics is null ; " + eventName);
        }
    }

    /**
     * 通过facebook api 上报event
     *
     * @param eventName  事件名称，例如：AppEventsConstants.EVENT_NAME_VIEWED_CONTENT
     */
    private void logFacebookEvent(String eventName, HashMap<String, Object> eventValue) {
        if (!AdConstant.isEnabled(AdConstant.FB_TYPE)) {
            throw new IllegalStateException("do not supprt facebook ad sdk!");
        }
        Bundle bundle = toBundle(eventValue);
        log("facebookEvent : " + eventName + ": params = " + eventValue);
        facebookLogger.logEvent(eventName, bundle);
    }

    /**
     * 通过facebook api 上报event
     *
     * @param eventValue 事件内容键值对
     */
    private void logFacebookEventWithValue(String eventName, double value, HashMap<String, Object> eventValue) {
        if (!AdConstant.isEnabled(AdConstant.FB_TYPE)) {
            log("do not support facebook ad sdk!");
            return;
        }
        Bundle bundle = toBundle(eventValue);
        log("facebookEvent : " + eventName + " : params = " + eventValue);
        facebookLogger.logEvent(eventName, value, bundle);
    }


    /**
     * Every value is flattened to a string with toString, and null becomes an empty string, so a
     * price of 9.99 reaches Facebook or Firebase as the text "9.99"; a null or empty map yields an
     * empty Bundle.
     */
    private Bundle toBundle(Map<String, Object> eventValue) {
        Bundle bundle = new Bundle();
        if (eventValue != null && !eventValue.isEmpty()) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        return bundle;
    }

    private void sendEvent(int ad, String event, HashMap<String, Object> eventValue) {
        dispatchEvent(ad, event, eventValue);
    }

    /**
     * An empty name returns without sending, a null map becomes an empty one, and a code other
     * than the three types sends nothing.
     */
    private void dispatchEvent(int ad, String event, HashMap<String, Object> eventValue) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        if (ad == AdConstant.AF_TYPE) {
            logAppsFlyerEvent(AdConstant.buildEventName(event, ad), eventValue);
        } else if (ad == AdConstant.FB_TYPE) {
            logFacebookEvent(AdConstant.buildEventName(event, ad), eventValue);
        } else if (ad == AdConstant.FIRE_BASE_TYPE) {
            logFirebaseEvent(AdConstant.buildEventName(event, ad), eventValue);
        }
    }

    /**
     * 向所有已启用的 ad sdk 上报事件
     */
    private void broadcastEvent(String eventName, HashMap<String, Object> eventValue) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        // Sends in a fixed order, AppsFlyer, then Facebook, then Firebase, each gated by the
        // shared flag; an exception from one SDK call stops the ones after it.
        if (AdConstant.isEnabled(AdConstant.AF_TYPE)) {
            logAppsFlyerEvent(AdConstant.buildEventName(eventName, AdConstant.AF_TYPE), eventValue);
        }
        if (AdConstant.isEnabled(AdConstant.FB_TYPE)) {
            logFacebookEvent(AdConstant.buildEventName(eventName, AdConstant.FB_TYPE), eventValue);
        }
        if (AdConstant.isEnabled(AdConstant.FIRE_BASE_TYPE)) {
            logFirebaseEvent(AdConstant.buildEventName(eventName, AdConstant.FIRE_BASE_TYPE), eventValue);
        }
    }


    private void log(String msg) {
        Logger.debug(tag + " : " + msg);
    }
}
