/*
 * An AdTracker subclass that overrides each platform method to log a "prefix:detail" label instead
 * of sending. The label goes to calls and the parameter map goes to values. Both lists grow
 * together in call order, so index i of calls belongs with index i of values.
 */
package com.tortatix.ad_statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** An AdTracker that records which platform call it got ("method:event") instead of sending. */
public class RecordingTracker extends AdTracker {
    public final List<String> calls = new ArrayList<>();
    public final List<HashMap<String, Object>> values = new ArrayList<>();

    public RecordingTracker(Context context) {
        super(context);
    }

    /**
     * Both lists are appended on every call, which keeps their indexes in step. A null map is
     * stored as null.
     */
    private void record(String call, HashMap<String, Object> v) {
        calls.add(call);
        values.add(v);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> v) {
        record("all:" + eventName, v);
    }

    @Override
    public void trackAppsFlyerEvent(String eventName, HashMap<String, Object> v) {
        record("af:" + eventName, v);
    }

    @Override
    public void trackFacebookEvent(String eventName, HashMap<String, Object> v) {
        record("fb:" + eventName, v);
    }

    @Override
    public void trackFirebaseEvent(String eventName, HashMap<String, Object> v) {
        record("firebase:" + eventName, v);
    }

    @Override
    public void trackPurchase(double price, String currency, HashMap<String, Object> v) {
        // The double's string form is joined to the currency with no separator, so 4.99 and "USD"
        // give "afPurchase:4.99USD".
        record("afPurchase:" + price + currency, v);
    }

    @Override
    public void trackFacebookPurchase(double amount, String currency, HashMap<String, Object> v) {
        record("fbPurchase:" + amount + currency, v);
    }

    @Override
    public void trackFacebookCheckout(HashMap<String, Object> v, double price, String contentId, String currency) {
        // Price, content id and currency are joined with no separators, so 4.99, "gem" and "USD"
        // give "fbCheckout:4.99gemUSD".
        record("fbCheckout:" + price + contentId + currency, v);
    }

    @Override
    public void trackFacebookRegistration(HashMap<String, Object> v, String method) {
        record("fbRegistration:" + method, v);
    }
}
