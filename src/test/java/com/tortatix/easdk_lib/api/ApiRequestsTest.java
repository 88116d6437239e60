/*
 * Drives ApiRequests calls end to end against a BackendServer that is started fresh for each test.
 * setUp sets the session's game id and session key and points all three ServerUrls fields at that
 * server. Each call hands its outcome to a Got observer bound to a bare AppCompat-themed Host
 * activity, and await polls the main looper until that observer holds a value or an error code.
 * Tests then check both what the observer received and what the server recorded through
 * lastRequest, uploaded and pushClicks. Some tests chain calls, feeding ids and tokens from one
 * response into the next request.
 */
package com.tortatix.easdk_lib.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.utils.EncryptUtils;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.DeviceStateBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.SMSBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.bean.UploadResult;
import com.tortatix.easdk_lib.observer2.UiObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** ApiRequests through NetworkClient, the interceptor and UiObserver, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * Bare activity that gives UiObserver an Activity to work with and gives dialogs a window to
     * show in.
     */
    public static class Host extends Activity {
        @Override
        protected void onCreate(android.os.Bundle b) {
            // The AppCompat theme has to be set before super.onCreate builds the window, and the
            // token test casts its dialog to the androidx AlertDialog.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }
    }

    /** Records what the SDK's UI observer hands on. */
    static class Got<T> extends UiObserver<T> {
        /**
         * await treats a non-null value or code as done, so a success that delivers null keeps the
         * wait running for its full ten seconds.
         */
        T value;
        Integer code;
        String message;

        Got(Activity a) { super(a); }
        @Override protected void onSuccess(T r) { value = r; }
        /**
         * The message is kept with the code so tests can compare it with the toast or with a fixed
         * text.
         */
        @Override protected void onError(int c, String m) { code = c; message = m; }
        @Override protected String setTag() { return "ApiRequestsTest"; }
    }

    private BackendServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Game id 7 is what the signing test expects back as aid, as the game_id field and as the
        // game_id header. The session key is the secret the server is later told to check
        // signatures against.
        UserSession.getInstance().setGameId(7);
        UserSession.getInstance().setSessionKey("game-code");
        // The chained assignment points the mapi, api and upload base URLs at the same local
        // server.
        ServerUrls.mapiUrl = ServerUrls.apiUrl = ServerUrls.uploadUrl = server.baseUrl();
        // setup() takes the activity through create, start and resume, so its window exists before
        // any request shows a dialog.
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to ten seconds. Each round idles the main looper so posted callbacks run, then
     * sleeps 10 ms, and the last idle flushes work queued just as the condition turned true. On
     * timeout it returns without failing, so the caller's own assertion fails instead.
     */
    private static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T> Got<T> await(Got<T> got) {
        // Either callback ends the wait, so a failed request doesn't hang until the timeout.
        waitUntil(() -> got.value != null || got.code != null);
        return got;
    }

    @Test
    public void guestLoginThenTokenCallsFindTheSamePlayer() {
        Got<CommonLoginBean> guest = new Got<>(activity);
        // deviceBind gives a guest account. Its first player, login id, type "ge" and token feed
        // the next two calls.
        ApiRequests.deviceBind(activity).subscribe(guest);
        await(guest);
        String playerId = guest.value.getPlayerList().get(0).getPlayerId();
        assertEquals("ge", guest.value.getLoginType());

        Got<PlayerLoginResultBean> login = new Got<>(activity);
        ApiRequests.loginPlayer(activity, guest.value.getLoginId(), guest.value.getLoginType(), playerId,
                guest.value.getToken(), "user").subscribe(login);
        assertEquals(playerId, await(login).value.getPlayerId());

        Got<CommonLoginBean> info = new Got<>(activity);
        // This uses the token from the player login, not the guest token, and it must lead back to
        // the same player and login id.
        ApiRequests.loginByToken(activity, playerId, login.value.getToken()).subscribe(info);
        assertEquals(playerId, await(info).value.getPlayerList().get(0).getPlayerId());
        assertEquals(guest.value.getLoginId(), info.value.getLoginId());
    }

    @Test
    public void phoneLoginSendsLocaleAndMobileAndAWrongCodeIsToasted() {
        Got<SMSBean> sms = new Got<>(activity);
        // Requesting a code first makes the server hold one for this prefix and number.
        ApiRequests.sendSmsCode(activity, "+886", "912345678").subscribe(sms);
        await(sms);

        Got<CommonLoginBean> wrong = new Got<>(activity);
        ApiRequests.loginByMobile(activity, "+886", "912345678", "login", "not-the-code").subscribe(wrong);
        await(wrong);
        assertEquals(Integer.valueOf(BackendServer.ERR_CODE), wrong.code);
        // UiObserver also shows the error message as a toast, and its text must equal the message
        // passed to onError.
        assertEquals(wrong.message, ShadowToast.getTextOfLatestToast());

        Got<CommonLoginBean> ok = new Got<>(activity);
        // server.smsCode returns the code the server issued for this prefix and number.
        ApiRequests.loginByMobile(activity, "+886", "912345678", "login", server.smsCode("+886", "912345678")).subscribe(ok);
        assertEquals("au", await(ok).value.getLoginType());
        // The prefix travels as the locale field, not as part of mobile.
        Map<String, String> f = server.lastRequest("/api/v6.0/login/phone").fields;
        assertEquals("912345678", f.get("mobile"));
        assertEquals("+886", f.get("locale"));
    }

    @Test
    public void unknownTokenShowsAnAlertAndOnErrorFollowsOk() {
        Got<DeviceStateBean> state = new Got<>(activity);
        // getDeviceState takes the observer directly instead of returning something to subscribe
        // to.
        ApiRequests.getDeviceState(activity, "no-such-token", state);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the alert is still up, onError has not run yet.
        assertNull(state.code);
        // Only pressing OK hands ERR_TOKEN and the fixed expiry message on to onError.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(BackendServer.ERR_TOKEN), state.code);
        assertEquals("Login expired, please log in again", state.message);
    }

    @Test
    public void serverDownGivesMinusOne() {
        // The server is stopped before the call, so the connection fails and the observer gets -1
        // instead of a server code.
        server.stop();
        Got<SdkConfigBean> config = new Got<>(activity);
        ApiRequests.getConfig(activity, config);
        assertEquals(Integer.valueOf(-1), await(config).code);
    }

    @Test
    public void requestsAreSignedAndCarryAidAndHeaderdata() {
        // From here on, the server checks signatures against "game-code", the same key setUp put
        // in the session.
        server.requireSignature("game-code");
        Got<SdkConfigBean> config = new Got<>(activity);
        ApiRequests.getConfig(activity, config);
        // The config's times value must be within one minute of the local clock.
        assertTrue(Math.abs(await(config).value.getTimes() - System.currentTimeMillis()) < 60000);
        BackendServer.Req req = server.lastRequest("/api/v6.0/getConfig");
        assertEquals("7", req.aid);
        assertEquals("7", req.fields.get("game_id"));
        assertEquals("7", req.header.get("game_id"));
        assertEquals("6.4.1", req.header.get("sdk_version"));

        // Only the session key changes, so the same request is now signed with a different secret
        // and is answered with ERR_SIGN.
        UserSession.getInstance().setSessionKey("another-game");
        Got<SdkConfigBean> bad = new Got<>(activity);
        ApiRequests.getConfig(activity, bad);
        assertEquals(Integer.valueOf(BackendServer.ERR_SIGN), await(bad).code);
    }

    @Test
    public void archiveUploadIsSignedOverItsPartsAndKeepsTheBytes() throws Exception {
        Got<CommonLoginBean> guest = new Got<>(activity);
        ApiRequests.deviceBind(activity).subscribe(guest);
        // A guest player id is needed first, and signing is switched on only after that bind.
        String playerId = await(guest).value.getPlayerList().get(0).getPlayerId();
        server.requireSignature("game-code");
        File file = File.createTempFile("save", ".zip");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), bytes);

        Got<UploadResult> up = new Got<>(activity);
        // The slot name "slot1" becomes the key of the URL map in the upload result.
        ApiRequests.uploadArchive(activity, playerId, "slot1", "application/zip", file, up);
        String url = await(up).value.getUrls().get("slot1");
        // The server hands back the bytes stored under that URL, and they must match the five
        // bytes written.
        assertArrayEquals(bytes, server.uploaded(url));
        BackendServer.Req req = server.lastRequest("/api/upload");
        // The encrypt field must equal EncryptUtils.encrypt over appId, player id, t, the word
        // "archive" and the session key, joined in that order. appId and t are taken from what the
        // server received.
        assertEquals(EncryptUtils.encrypt(req.fields.get("appId") + playerId + req.fields.get("t") + "archive" + "game-code"),
                req.fields.get("encrypt"));
    }

    @Test
    public void pushClickReportReachesTheServer() {
        // reportPushClick takes no observer, so the test waits on the server's record of the
        // click.
        ApiRequests.reportPushClick(activity, "push-1", "fcm-token");
        waitUntil(() -> !server.pushClicks().isEmpty());
        assertEquals("push-1", server.pushClicks().get(0).get("push_id"));
    }
}
