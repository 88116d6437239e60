/*
 * Drives WebActivityManager from a plain Robolectric activity and checks the WebActivity it
 * starts. The checks cover the URL and headers it loads, its full-screen flag, the ActivitySDK
 * JavaScript bridge, closing, error retry and resource ids. Every test opens through open(), which
 * picks one of three openUrl overloads, takes the started intent, builds the page from it and
 * returns its first WebView. Bridge messages go through post(), which calls the bridge by
 * reflection, runs the main looper and parses the JavaScript the page evaluated in reply.
 * gameCallback records actions and close counts in fields that the tests read after the page has
 * acted.
 */
package com.tortatix.easdk_lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.R;
import com.tortatix.activity.WebActivity;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityManagerTest {
    /**
     * Loopback address; the tests only compare it with what the shadowed WebView records as
     * loaded.
     */
    private static final String URL = "http://127.0.0.1:18321/event/page";

    /**
     * The page from the most recent open(); fullScreen() and the close tests read its activity.
     */
    private ActivityController<WebActivity> page;
    /**
     * Actions the page forwarded to the game callback, in arrival order.
     */
    private final List<String> gameActions = new ArrayList<>();
    /**
     * How many times the game callback's onWebClose has run.
     */
    private int closes;

    /** The game's callback, shaped as GameAppImpl.openUrlByGame maps IActivityCallback. */
    private final ActivityApi.WebCloseCallback gameCallback = new ActivityApi.WebCloseCallback() {
        @Override
        public void onWebClose() {
            closes++;
        }

        @Override
        public void onJsAction(String action, ActivityApi.JsResponder responder) {
            gameActions.add(action);
            // This reply goes back to the page as the argument of its callback;
            // unknownActionGoesToGameAndItsAnswerToPage expects exactly this string.
            responder.respond("{\"code\":0,\"msg\":\"from game\"}");
        }
    };

    /** Opens as GameAppImpl does (callback, config or neither) and starts the page that was asked for. */
    private WebView open(boolean isFullScreen, Object callbackOrConfig) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The config case is tested first because any other non-null argument is cast to the
        // callback type.
        if (callbackOrConfig instanceof ActivityConfig) {
            WebActivityManager.getInstance().openUrl(game, URL, isFullScreen, (ActivityConfig) callbackOrConfig);
        } else if (callbackOrConfig != null) {
            WebActivityManager.getInstance().openUrl(game, URL, isFullScreen, (ActivityApi.WebCloseCallback) callbackOrConfig);
        } else {
            WebActivityManager.getInstance().openUrl(game, URL, isFullScreen);
        }
        // openUrl only starts an intent on the game activity; the page is built from that same
        // intent so it receives the extras openUrl put there.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(WebActivity.class, intent).setup();
        // Only the first WebView found in the view tree is returned.
        return find(page.get().getWindow().getDecorView(), WebView.class).get(0);
    }

    /**
     * Depth-first search that collects the view itself and then each descendant of the type in
     * child order; index lookups such as nav.get(3) rely on this order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Posts a page message through the bridge and returns the result string the page got. */
    private String post(WebView webView, String message, String callback) throws Exception {
        // The bridge object is registered under the name ActivitySDK; postMessage is looked up by
        // reflection and made accessible so the call works whatever the object's class visibility.
        Object bridge = shadowOf(webView).getJavascriptInterface("ActivitySDK");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, message);
        // The reply is read only after idling the main looper, so anything postMessage queued
        // there has run.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(callback + "(") && js.endsWith(")"));
        // The reply has the form callback(arg); wrapping arg in brackets lets JSONArray parse the
        // JavaScript string literal, so cb("{\"code\":0}") yields {"code":0} from getString(0).
        return new JSONArray("[" + js.substring(callback.length() + 1, js.length() - 1) + "]").getString(0);
    }

    private boolean fullScreen() {
        // Full screen means FLAG_FULLSCREEN is set in the page window's layout flags.
        return (page.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void opensPageWithUrlAndFlags() {
        UserSession.getInstance().setGameId(1001);
        UserSession.getInstance().setSessionKey("k1");
        WebView webView = open(true, null);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // Opened with neither callback nor config, the loaded URL gets a barStyle query appended
        // and the headers carry headerdata and the game id as appid.
        assertTrue(loaded, loaded.startsWith(URL + "?barStyle="));
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertTrue(headers.containsKey("headerdata"));
        assertEquals("1001", headers.get("appid"));
        // With isFullScreen true the window is expected without FLAG_FULLSCREEN; the second open,
        // with false, expects it set.
        assertFalse(fullScreen());

        ActivityConfig gameConfig = new ActivityConfig.Builder().addHeadInfo("k", "v").build();
        webView = open(false, gameConfig);
        // With a config the URL is loaded exactly as given and the headers are only the config's
        // head info, with no appid or headerdata.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("{k=v}", String.valueOf(shadowOf(webView).getLastAdditionalHttpHeaders()));
        assertTrue(fullScreen());
    }

    @Test
    public void getUserMesAnswersLoggedInUser() throws Exception {
        Gson gson = new Gson();
        UserSession.getInstance().setGameId(1001);
        UserSession.getInstance().setPlayerLoginResult(gson.fromJson("{\"player_id\":\"p9\",\"token\":\"t\"}", PlayerLoginResultBean.class));
        UserSession.getInstance().setLoginBean(gson.fromJson("{\"login_type\":\"ge\"}", CommonLoginBean.class));
        UserSession.getInstance().setRoleInfo(gson.fromJson("{\"game_role_id\":\"r1\",\"game_server_id\":\"s1\",\"vip\":\"3\",\"level\":\"40\"}", RoleInfoBean.class));
        WebView webView = open(true, gameCallback);

        // getUserMes is answered from the session by the SDK itself and never forwarded to the
        // game, so gameActions stays empty.
        JSONObject result = new JSONObject(post(webView, "{\"funcname\":\"getUserMes\",\"callback\":\"cb\"}", "cb"));
        assertEquals(0, result.getInt("code"));
        JSONObject data = result.getJSONObject("data");
        // app_id is the game id set above, returned as a string.
        assertEquals("1001", data.getString("app_id"));
        assertEquals("p9", data.getString("uid"));
        assertEquals("ge", data.getString("login_type"));
        assertEquals("r1", data.getString("role_id"));
        assertEquals("s1", data.getString("server_id"));
        assertEquals("3", data.getString("vip"));
        assertEquals("40", data.getString("level"));
        assertTrue(gameActions.isEmpty());
    }

    @Test
    public void unknownActionGoesToGameAndItsAnswerToPage() throws Exception {
        WebView webView = open(true, gameCallback);
        // The whole message is what the game receives, so the test can read its type field back
        // from the recorded action.
        String message = "{\"funcname\":\"custom\",\"type\":\"share\",\"callback\":\"pageCb\"}";
        assertEquals("{\"code\":0,\"msg\":\"from game\"}", post(webView, message, "pageCb"));
        assertEquals(1, gameActions.size());
        assertEquals("share", new JSONObject(gameActions.get(0)).getString("type"));
    }

    @Test
    public void withoutGameCallbackBadOrUnknownMessagesGetErrors() throws Exception {
        WebView webView = open(true, null);
        // Without a callback field the page's reply goes to onActivitySDKResult; text that is not
        // JSON gets code -1.
        JSONObject notJson = new JSONObject(post(webView, "not json", "onActivitySDKResult"));
        assertEquals(-1, notJson.getInt("code"));
        JSONObject unknown = new JSONObject(post(webView, "{\"funcname\":\"share\"}", "onActivitySDKResult"));
        assertEquals(-1, unknown.getInt("code"));
        // An unknown function with no game callback to take it gets code -1 and the page's
        // function-not-exist string as msg.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wp_act_error_function_not_exist), unknown.getString("msg"));
    }

    @Test
    public void closingPageCallsOnWebCloseOfThatOpenOnly() {
        open(true, gameCallback);
        List<ImageButton> nav = find(page.get().getWindow().getDecorView(), ImageButton.class);
        // The fourth image button in tree order closes the page; closes is checked only after the
        // page has gone through pause, stop and destroy.
        nav.get(3).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals(1, closes);

        // A second open without a callback: finishing it leaves the count at 1, so the first
        // open's callback does not fire for later opens.
        open(true, null);
        page.get().finish();
        page.pause().stop().destroy();
        assertEquals(1, closes);
    }

    @Test
    public void loadErrorShowsErrorViewAndRetryLoadsFailedUrl() {
        WebView webView = open(true, gameCallback);
        // The first Button in the tree is the retry button, and its parent is taken as the error
        // view.
        Button retry = find(page.get().getWindow().getDecorView(), Button.class).get(0);
        View errorView = (View) retry.getParent();
        assertEquals(View.GONE, errorView.getVisibility());
        // Reporting an error for a different URL shows the error view, and retry then reloads that
        // failed URL, not the one first opened.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net", URL + "/next");
        assertEquals(View.VISIBLE, errorView.getVisibility());
        retry.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(URL + "/next", shadowOf(webView).getLastLoadedUrl());

        // The first image button acts as back; with no history the page shows a toast saying it is
        // the first page.
        find(page.get().getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wp_act_web_first_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixedIdsResolveToTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Walks each nested class of R and each of its fields; every id must map back to the same
        // entry name and type name. Strings must be non-empty, drawables must load, and every
        // other id is loaded as a color, which throws if the id does not resolve.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), res.getResourceEntryName(id));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                if (type == R.string.class) {
                    assertFalse(res.getString(id).isEmpty());
                } else if (type == R.drawable.class) {
                    assertNotNull(res.getDrawable(id, null));
                } else {
                    res.getColor(id, null);
                }
            }
        }
    }
}
