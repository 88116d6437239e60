/*
 * Opens ActivityPayWeb with order extras that contain '&', '#' and a space. It then checks that
 * the URL the page loads into its WebView decodes back to the same values.
 */
package com.tortatix.easdk_lib.pay.official;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The official payment page, opened with the extras that UserSession.startPay gives it outside Google Play. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPayWebTest {

    @Test
    public void orderFieldsWithUrlCharactersReachThePageWhole() {
        Context app = RuntimeEnvironment.getApplication();
        // "gems&100", "A#1 2" and "slot=1&vip=yes" would split or cut the query string unless each
        // is encoded.
        Intent intent = new Intent(app, ActivityPayWeb.class)
                .putExtra("playerId", "p1").putExtra("productId", "gems&100").putExtra("orderNum", "A#1 2")
                .putExtra("serverId", "s1").putExtra("roleId", "r1").putExtra("goodsType", "1")
                .putExtra("loginType", "ge").putExtra("gameExtraInfo", "slot=1&vip=yes");
        ActivityPayWeb page = Robolectric.buildActivity(ActivityPayWeb.class, intent).setup().get();
        WebView web = page.findViewById(ResourceUtils.getId(page, "ea_pay_webview"));
        // getLastLoadedUrl is the last URL the shadow saw passed to the WebView.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("gems&100", loaded.getQueryParameter("productId"));
        assertEquals("A#1 2", loaded.getQueryParameter("orderNum"));
        // The playerId extra arrives as the user parameter.
        assertEquals("p1", loaded.getQueryParameter("user"));
        Map<?, ?> header = JsonUtils.fromJson(loaded.getQueryParameter("headerdata"), Map.class);
        // gameExtraInfo is not a parameter of its own but a key inside the headerdata JSON.
        assertEquals("slot=1&vip=yes", header.get("gameExtraInfo"));
    }
}
