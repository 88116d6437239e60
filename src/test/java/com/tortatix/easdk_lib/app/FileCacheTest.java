/*
 * Checks the encrypted login cache written by LoginHelper.updateLoginCache and read back through
 * FileCache.loadLoginData. A load before any write must report a failure. After a write, the load
 * returns an encrypted string that decrypts with the device UUID into the same account.
 */
package com.tortatix.easdk_lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.utils.BackgroundTask;
import com.tortatix.easdk_base.utils.CryptoUtils;
import com.tortatix.easdk_base.utils.FileUtil;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.init.LoginHelper;
import com.tortatix.easdk_lib.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The login cache: written encrypted by LoginHelper, read back through FileCache. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A single-slot holder lets the anonymous callback store its result. It holds either the
     * loaded string or the Throwable.
     */
    private final Object[] got = new Object[1];

    private void load() throws InterruptedException {
        // It is cleared first, so the poll below waits for this load and not for the previous
        // one's result.
        got[0] = null;
        FileCache.loadLoginData(app, String.class, new BackgroundTask.Callback<String>() {
            @Override
            public void onResult(String result) {
                got[0] = result;
            }

            @Override
            public void onFailure(Throwable error) {
                got[0] = error;
            }
        });
        // Polls at most 200 times at 10 ms each, about two seconds, idling the main looper so a
        // callback posted there runs. If neither callback fires, got[0] stays null.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loginCacheRoundTrip() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        load();
        // No loginData file exists yet in this test's cache directory, so the load goes to
        // onFailure.
        assertTrue("no cache yet", got[0] instanceof Throwable);

        CommonLoginBean account = JsonUtils.fromJson("{\"login_id\":\"L1\",\"login_type\":\"au\",\"token\":\"tk\","
                + "\"player_list\":[{\"player_id\":\"p1\"}]}", CommonLoginBean.class);
        account.setLastLoginPlayerId("p1");
        LoginHelper.updateLoginCache(account);
        String onDisk = FileUtil.readText(new File(app.getCacheDir(), "loginData"));
        // The file text has no plain "token" key, so the account is not stored as readable JSON.
        assertFalse(onDisk.contains("\"token\""));

        load();
        String key = DeviceInfo.getOrCreateUuid(app);
        // A second call must give the same UUID, since it serves as the decryption key.
        assertEquals(key, DeviceInfo.getOrCreateUuid(app));
        // The loaded value is still encrypted, and decrypting it with the UUID gives back the
        // account JSON.
        CommonLoginBean back = JsonUtils.fromJson(CryptoUtils.decrypt((String) got[0], key), CommonLoginBean.class);
        assertEquals("tk", back.getToken());
        assertEquals("au", back.getLoginType());
        assertEquals("p1", back.getLastLoginPlayerId());
        assertNotNull(back.getPlayerById("p1"));
    }
}
