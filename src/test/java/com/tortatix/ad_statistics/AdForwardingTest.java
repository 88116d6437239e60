/*
 * Checks that the analytics calls in GameEventRecorder and AdEventReporter reach the AdTracker
 * installed on AdStatisticsManager's singleton. One test installs a RecordingTracker and compares
 * its ordered call log with the platform calls it expects. The other test runs with no tracker and
 * checks that the caller's parameter map gets no "versionCode" key. setUp gives AppContext the
 * Robolectric application before any report. tearDown clears the tracker, because the singleton
 * keeps it for every later test.
 */
package com.tortatix.ad_statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.analytics.GameEventRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdForwardingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    @After
    public void tearDown() {
        // If the tracker stayed set, the next test's "no tracker" case would still reach this
        // recording tracker.
        AdStatisticsManager.getInstance().setTracker(null);
    }

    @Test
    public void eachPlatformCallReachesItsTrackerMethod() {
        RecordingTracker tracker = new RecordingTracker(app);
        AdStatisticsManager.getInstance().setTracker(tracker);

        GameEventRecorder.reportAdEvent("a", null);
        GameEventRecorder.reportFacebookEvent("b", null);
        GameEventRecorder.reportFirebaseEvent("c", null);
        GameEventRecorder.reportEvent("d", null);
        AdEventReporter.reportPay(app, "p1", "r1", "s1", 4.99, "USD", "gem", "google");
        AdEventReporter.reportFirstPay(app, "p1", "r1", "s1", 4.99, "gem", "USD");
        AdEventReporter.reportNewLogin(app, "p1", "fb");

        // Some reports fan out into two calls. The pay report becomes a Facebook purchase and then
        // an AppsFlyer purchase. The first-pay report becomes a generic "First_pay" event and then
        // a checkout. The new-login report becomes "New_login" and then a registration with method
        // "fb".
        assertEquals(Arrays.asList("af:a", "fb:b", "firebase:c", "all:d",
                "fbPurchase:4.99USD", "afPurchase:4.99USD",
                "all:First_pay", "fbCheckout:4.99gemUSD",
                "all:New_login", "fbRegistration:fb"), tracker.calls);
    }

    @Test
    public void nothingIsSentWithoutTracker() {
        HashMap<String, Object> params = new HashMap<>();
        GameEventRecorder.reportAdEvent("a", params);
        AdEventReporter.reportOpen(app);
        AdEventReporter.reportPay(app, "p1", "r1", "s1", 1, "USD", "gem", "google");
        AdStatisticsManager.getInstance().onLogout();
        // A map that was sent on would have been given "versionCode", so its absence shows that no
        // report went out.
        assertFalse(params.containsKey("versionCode"));
    }
}
