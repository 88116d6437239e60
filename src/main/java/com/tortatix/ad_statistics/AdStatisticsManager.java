package com.tortatix.ad_statistics;

import java.util.HashMap;

/**
 * Holds the one AdTracker that init builds and passes calls on to it; does nothing while none is
 * set.
 */
public final class AdStatisticsManager {
    private static final AdStatisticsManager instance = new AdStatisticsManager();
    private volatile AdTracker tracker;

    private AdStatisticsManager() {
    }

    public static AdStatisticsManager getInstance() {
        return instance;
    }

    public void setTracker(AdTracker tracker) {
        this.tracker = tracker;
    }

    public AdTracker getEventTracker() {
        return tracker;
    }

    /** 广播到所有已启用的 ad sdk */
    public void trackEvent(String eventName, HashMap<String, Object> values) {
        AdTracker t = tracker;
        if (t != null) {
            t.trackEvent(eventName, values);
        }
    }

    /** facebook 注册事件 */
    public void trackNewLogin(HashMap<String, Object> values, String loginType) {
        AdTracker t = tracker;
        if (t != null) {
            t.trackFacebookRegistration(values, loginType);
        }
    }

    /** facebook 发起结账 (首充) */
    public void trackFirstPay(HashMap<String, Object> values, double value, String contentId, String currency) {
        AdTracker t = tracker;
        if (t != null) {
            t.trackFacebookCheckout(values, value, contentId, currency);
        }
    }

    /** facebook 完成购买 */
    public void trackPayment(double value, String currency, HashMap<String, Object> values) {
        AdTracker t = tracker;
        if (t != null) {
            t.trackFacebookPurchase(value, currency, values);
        }
    }

    /** appsflyer 购买 */
    public void trackPurchase(double value, String currency, HashMap<String, Object> values) {
        AdTracker t = tracker;
        if (t != null) {
            t.trackPurchase(value, currency, values);
        }
    }

    /**
     * The tracker keeps no per-user state, so there is nothing to clear on logout.
     */
    public void onLogout() {
    }
}
