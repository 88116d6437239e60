/*
 * Tests analytics events end to end against a local BackendServer. setUp initialises the SDK and
 * game Dfga reporters in chained order and points the log URLs at the server; the tests trigger
 * events, and events() polls the requests the server received for one event key. The first log URL
 * refuses connections, so an event reaches the server only through the next domain. tearDown stops
 * the server and clears the tracker, the inited flag and the player, since these singletons would
 * otherwise carry state into the next test.
 */
package com.tortatix.easdk_lib.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.ad_statistics.RecordingTracker;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.utils.AppInfoUtil;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ServerUrls;
import com.tortatix.easdk_lib.init.SdkInitHelper;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DfgaEventsTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        UserSession.getInstance().setGameId(7);
        // The URL fields are static, so they stay set across the process until changed again.
        ServerUrls.clientLogUrl = server.baseUrl();
        // the first logx domain refuses connections: the events must go on to the next one
        ServerUrls.logUrls = new String[]{"http://127.0.0.1:1", server.baseUrl()};
        final List<String> steps = new ArrayList<>();
        // as SdkInitHelper chains them: the SDK task (4), then the game task (3)
        DfgaReporter.initDfga(app, new SdkInitHelper.InitStep() {
            @Override
            public void onReady() {
                steps.add("sdk");
                GameEventRecorder.initDfga(app, new SdkInitHelper.InitStep() {
                    @Override
                    public void onReady() {
                        steps.add("game");
                    }
                });
            }
        });
        assertEquals(Arrays.asList("sdk", "game"), steps);
    }

    @After
    public void tearDown() {
        server.stop();
        AdStatisticsManager.getInstance().setTracker(null);
        UserSession.getInstance().setInited(false);
        UserSession.getInstance().setPlayerLoginResult(null);
    }

    /** Bodies of the events with this key the server got, waiting until there are {@code count}. */
    private List<Map<String, Object>> events(String key, int count) throws InterruptedException {
        List<Map<String, Object>> found = new ArrayList<>();
        // Polls up to 100 times at 50 ms, about five seconds, rescanning all requests on each
        // pass. It returns what it found even if that is fewer than count, so a test then fails on
        // get or on the list comparison.
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(50);
            found.clear();
            for (BackendServer.Req r : server.requests(DfgaPlatform.EVENT_PATH)) {
                // Gson reads untyped JSON numbers as Double, which is why task_id and app_id are
                // compared with 4.0 and 7.0.
                Map<String, Object> body = new Gson().fromJson(r.body, new TypeToken<Map<String, Object>>() {
                }.getType());
                if (key.equals(body.get("event_key"))) {
                    found.add(body);
                }
            }
        }
        return found;
    }

    @Test
    public void sdkEventReachesLogEndpoint() throws Exception {
        DfgaReporter.reportLoginSuccess(app, "fb", "p1");

        Map<String, Object> body = events("loginSuccessSDK", 1).get(0);
        assertEquals(4.0, body.get("task_id"));
        // app_id is the game id set in setUp.
        assertEquals(7.0, body.get("app_id"));
        Map<?, ?> params = (Map<?, ?>) body.get("params");
        assertEquals("fb", params.get("type"));
        assertEquals("p1", params.get("uid"));
        // loginway and versionCode are not passed to reportLoginSuccess; the reporter adds them.
        assertEquals("user", params.get("loginway"));
        assertEquals(String.valueOf(AppInfoUtil.getVersionCode(app)), params.get("versionCode"));
    }

    @Test
    public void roleCreateIsSentOncePerAccountRoleAndServer() throws Exception {
        // The recording tracker keeps each call it receives as a string in calls, in order.
        RecordingTracker tracker = new RecordingTracker(app);
        AdStatisticsManager.getInstance().setTracker(tracker);
        UserSession.getInstance().setInited(true);
        UserSession.getInstance().setPlayerLoginResult(new Gson().fromJson(
                "{\"player_id\":\"p1\",\"token\":\"t1\"}", PlayerLoginResultBean.class));

        EASdkPlatform sdk = EASdkPlatform.getInstance();
        sdk.trackEventRoleCreate(app, "x", "role1", "s1", "vip0", "1", "10.0.0.2", "7000");
        // This call repeats player, role and server, so no second Create_role event is expected
        // from it; the next call changes the server to s2 and is expected to send one.
        sdk.trackEventRoleCreate(app, "x", "role1", "s1", "vip0", "1", "10.0.0.2", "7000");
        sdk.trackEventRoleCreate(app, "x", "role1", "s2", "vip0", "1", "10.0.0.2", "7000");

        List<Map<String, Object>> created = events("Create_role", 2);
        List<Object> servers = new ArrayList<>();
        for (Map<String, Object> e : created) {
            servers.add(((Map<?, ?>) e.get("params")).get("serverid"));
        }
        assertEquals(Arrays.asList("s1", "s2"), servers);
        // Only the two distinct sends reach the tracker, each as Create_role followed by
        // RoleLogin, both prefixed with all:.
        assertEquals(Arrays.asList("all:Create_role", "all:RoleLogin", "all:Create_role", "all:RoleLogin"), tracker.calls);
    }
}
