/*
 * Reads the example game's settings through XmlConfig, UserSession and Header, then follows the
 * SDK config from the default built from those settings to a server reply. The server reply is fed
 * straight into SdkConfigObserver, so no network is involved. Results land in the shared
 * UserSession and AppPreferences state.
 */
package com.tortatix.easdk_lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.Header;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.init.SdkInitHelper;
import com.tortatix.easdk_lib.observer.SdkConfigObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The example game's settings (example/res/values/game.xml) as the SDK reads them. */
@RunWith(RobolectricTestRunner.class)
public class XmlConfigTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheExampleGameSettings() {
        assertEquals("http://127.0.0.1:18321", XmlConfig.getJavaUrl(app));
        assertEquals("http://127.0.0.1:18321", XmlConfig.getGatewayUrl(app));
        assertEquals("http://127.0.0.1:18321", XmlConfig.getClientLogUrl(app));
        assertArrayEquals(new String[]{"http://127.0.0.1:18321"}, XmlConfig.getLogxUrl(app));
        assertEquals("1234567890", XmlConfig.getFacebookAppId(app));
        assertEquals("exampleAfDevKey", XmlConfig.getAfDevKey(app));
        // a Google Play build, and the media id reaches the request header
        assertEquals("TW-GP", UserSession.getInstance().getChannel(app));
        // The header JSON is parsed into a plain Map, so Gson turns its numbers into Doubles,
        // which is why 30001.0 is expected.
        Map<?, ?> header = JsonUtils.fromJson(Header.getHeaderJson(app), Map.class);
        assertEquals(30001.0, header.get("mediaId"));
        assertEquals(30001.0, header.get("channelId"));
        assertEquals(DeviceInfo.getUuid(app), header.get("ndid"));
    }

    @Test
    public void defaultConfigFromTheSettingsUntilTheServerSendsOne() {
        // The default config comes from the game settings and is applied as the server's would be,
        // giving help and agreement URLs under /pages/.
        SdkInitHelper.applyConfigBean(app, SdkConfigBean.getDefault(app));
        assertEquals("http://127.0.0.1:18321/pages/help.html", UserSession.getInstance().getHelpPageUrl());
        assertEquals("http://127.0.0.1:18321/pages/privacy.html", AppPreferences.getAgreementUrl(app));

        // Server time is 60 s ahead. The stored difference should come out near 60000 ms, and the
        // 5000 ms delta allows for time passing before the reply is handled.
        long serverTime = System.currentTimeMillis() + 60_000;
        BaseResponse<SdkConfigBean> reply = JsonUtils.fromJson("{\"code\":0,\"data\":{\"times\":" + serverTime
                + ",\"help_page_url\":\"http://127.0.0.1:18321/h2\",\"version_data\":{\"lowest_version_code\":5}}}",
                new TypeToken<BaseResponse<SdkConfigBean>>() { }.getType());
        new SdkConfigObserver(app).onNext(reply);
        assertEquals("http://127.0.0.1:18321/h2", UserSession.getInstance().getHelpPageUrl());
        assertEquals(5, UserSession.getInstance().getVersionData().getLowestVersionCode());
        assertEquals(60_000, AppPreferences.getTimeDValue(app), 5_000);
    }
}
