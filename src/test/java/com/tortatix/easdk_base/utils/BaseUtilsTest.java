/*
 * Tests three helpers. ViewInjector binds @ViewMapping fields by resource name. ClickUtils keeps a
 * per-key fast-click guard. CryptoUtils encrypts login data that FileCache stores. The injector
 * case uses a subclass with a private field, so both an inherited field and a private field must
 * be filled. The cipher case saves encrypted text and reads it back through a background callback
 * while polling the main looper. Decrypting then succeeds with the same key and returns null with
 * a different one.
 */
package com.tortatix.easdk_base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.app.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The field lives in a superclass of the injected object, so injection has to look beyond
     * Page's own fields.
     */
    static class Base {
        @ViewMapping(str_ID = "ea_base_head_back", type = "id")
        Button back;
    }

    static class Page extends Base {
        @ViewMapping(str_ID = "ea_base_head_title", type = "id")
        private TextView title;
    }

    @Test
    public void injectorBindsMappedFieldsFromTheLayout() {
        SdkHeadTitleView root = new SdkHeadTitleView(context);
        Page page = new Page();
        ViewInjector.inject(page, root);
        assertSame(root.findViewById(ResourceUtils.getId(context, "ea_base_head_title")), page.title);
        assertSame(root.findViewById(ResourceUtils.getId(context, "ea_base_head_back")), page.back);
    }

    @Test
    public void fastClickGuardIsPerKeyAndExpires() {
        // The first call for a key answers false. The next call within the window answers true.
        assertFalse(ClickUtils.isFastClick("guardTestLogin"));
        assertTrue(ClickUtils.isFastClick("guardTestLogin"));
        // Each key has its own timestamp, so a different key is not blocked.
        assertFalse(ClickUtils.isFastClick("guardTestPay"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        // After 1001 ms on the Robolectric clock, the first key passes again, so its window is no
        // longer than that.
        assertFalse(ClickUtils.isFastClick("guardTestLogin"));
    }

    @Test
    public void loginCacheCipherRoundTripsThroughTheFileCacheAndFailsOnAWrongKey() throws Exception {
        String json = "{\"login_id\":\"L1\",\"token\":\"t\"}";
        String stored = CryptoUtils.encrypt(json, "device-uuid-1");
        assertNotEquals(json, stored);
        FileCache.saveLoginData(context, stored);

        // A one-element array lets the anonymous callback hand back its result; "failure" marks
        // onFailure.
        final String[] read = new String[1];
        FileCache.loadLoginData(context, String.class, new BackgroundTask.Callback<String>() {
            @Override
            public void onResult(String result) {
                read[0] = result;
            }

            @Override
            public void onFailure(Throwable error) {
                read[0] = "failure";
            }
        });
        // Polls up to 200 times at 10 ms (about 2 s), idling the main looper each round so the
        // posted callback can run. It stops early once any result arrives.
        for (int i = 0; i < 200 && read[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(json, CryptoUtils.decrypt(read[0], "device-uuid-1"));
        // A wrong key gives null instead of throwing.
        assertNull(CryptoUtils.decrypt(read[0], "device-uuid-2"));
    }
}
