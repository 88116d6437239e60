/*
 * Checks ConfigChecker's setup checks against the example game's resources and manifest, and how
 * initEASdk and SdkInitHelper.markInitialized interact with them. NoAfKeyActivity hides one
 * resource by answering 0 from getIdentifier, which stands for settings that lack that key. reset
 * restores static state the tests change: the session's inited flag and
 * ConfigChecker.checkEnabled.
 */
package com.tortatix.easdk_lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ServerUrls;
import com.tortatix.easdk_lib.init.SdkInitHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The init checks against the example game's settings and manifest. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCheckerTest {

    /** A game whose settings lack the AppsFlyer key. */
    public static class NoAfKeyActivity extends Activity {
        /**
         * Built lazily once, so every lookup on this activity goes through the same wrapper.
         */
        private Resources res;

        @Override
        public Resources getResources() {
            if (res == null) {
                Resources base = super.getResources();
                // The wrapper shares the real assets, metrics and configuration and overrides only
                // getIdentifier; 0 is Android's answer for a resource that is not found.
                res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        return "ea_af_dev_key".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
                    }
                };
            }
            return res;
        }
    }

    @After
    public void reset() {
        UserSession.getInstance().setInited(false);
        ConfigChecker.checkEnabled = true;
    }

    @Test
    public void exampleGamePassesTheSetupChecks() {
        assertTrue(ConfigChecker.checkXmlKeys(RuntimeEnvironment.getApplication()));
        assertTrue(ConfigChecker.checkFbProvider(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void missingKeyStopsInitBeforeAnyUrlIsApplied() {
        // Captures mapiUrl so the test can show that init left it unchanged.
        String before = ServerUrls.mapiUrl;
        Activity activity = Robolectric.buildActivity(NoAfKeyActivity.class).get();
        boolean[] finished = {false};
        // With the theme check off, only the missing key can stop init.
        EASdkPlatform.getInstance().setCheckTheme(false);
        EASdkPlatform.getInstance().initEASdk(activity, 1001, "code", () -> finished[0] = true);
        assertTrue(ConfigChecker.checkFbProvider(activity));
        assertFalse(ConfigChecker.checkXmlKeys(activity));
        // Init stopped before changing the URL and before calling its completion callback.
        assertEquals(before, ServerUrls.mapiUrl);
        assertFalse(finished[0]);
    }

    @Test
    public void themeCheckNeedsAppCompatUnlessTurnedOff() {
        Activity plain = Robolectric.buildActivity(Activity.class).get();
        plain.setTheme(android.R.style.Theme_Material);
        assertFalse(ConfigChecker.checkTheme(plain));
        plain.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        assertTrue(ConfigChecker.checkTheme(plain));
    }

    @Test
    public void apiCallsWaitForTheInitFlagThatInitSets() {
        // Before markInitialized the inited flag is false (reset puts it back between tests), so
        // the check for the "sdkLogin" call fails.
        assertFalse(ConfigChecker.checkInitialized(RuntimeEnvironment.getApplication(), "sdkLogin"));
        boolean[] finished = {false};
        // The callback has run by the time markInitialized returns, so finished is true on the
        // next line.
        SdkInitHelper.markInitialized(() -> finished[0] = true);
        assertTrue(finished[0]);
        assertTrue(ConfigChecker.checkInitialized(RuntimeEnvironment.getApplication(), "sdkLogin"));
    }

    @Test
    public void reservedGameEventsAndEventUrls() {
        // These calls pass a null context. The gameResReq names count as reserved, an event URL
        // must be non-empty, and "pending" is not accepted for the server list event.
        assertTrue(ConfigChecker.checkGameResReqEvent(null, "gameResReqError"));
        assertFalse(ConfigChecker.checkGameResReqEvent(null, "levelUp"));
        assertTrue(ConfigChecker.checkEventUrl(null, "gameResReqBegin", "http://cdn/a"));
        assertFalse(ConfigChecker.checkEventUrl(null, "gameResReqBegin", ""));
        assertFalse(ConfigChecker.checkServerListEventUrl(null, "pending", "http://cdn/a"));
    }
}
