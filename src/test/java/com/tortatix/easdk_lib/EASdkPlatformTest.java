package com.tortatix.easdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ClickUtils;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.example.ExampleGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** The public jobs through EASdkPlatform, as the example game calls them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class EASdkPlatformTest {
    private final EASdkPlatform sdk = EASdkPlatform.getInstance();
    private final List<String> calls = new ArrayList<>();
    private BackendServer server;
    private Activity game;

    private final IEASdkAPICallback.ISdkLoginCallback login = new IEASdkAPICallback.ISdkLoginCallback() {
        @Override public void onLoginSuccess(String userId, String token) { calls.add("login " + userId + " " + token); }
        @Override public void onLoginFail() { calls.add("fail"); }
        @Override public void onLoginCancel() { calls.add("cancel"); }
    };
    private final IEASdkAPICallback.ISdkLogoutCallback logout = () -> calls.add("logout");

    @Before
    public void setUp() {
        server = BackendServer.start();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        ClickUtilsReset.clear();
        // The session is a process singleton; a new install starts without the terms agreed.
        UserSession.getInstance().setAutoLogin(false);
        // The player allows saving the guest's recover code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A host activity with the game's theme that does not start the SDK by itself.
        game = Robolectric.buildActivity(Activity.class).get();
        game.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @After
    public void tearDown() {
        sdk.onDestroy(game);
        server.stop();
    }

    /** The fast-click guard is static and keyed by method; Robolectric's clock starts anew per test. */
    private static final class ClickUtilsReset {
        static void clear() {
            try {
                Field last = ClickUtils.class.getDeclaredField("LAST");
                last.setAccessible(true);
                ((Map<?, ?>) last.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    private void init() throws InterruptedException {
        sdk.initEASdk(game, ExampleGameActivity.GAME_ID, ExampleGameActivity.GAME_CODE, () -> calls.add("init"));
        waitUntil(() -> calls.contains("init"));
        calls.clear();
    }

    private Intent nextScreen() throws InterruptedException {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityLogin show(Intent intent) {
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void click(Activity a, String id) {
        a.findViewById(ResourceUtils.getId(a, id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A fresh install: the terms, then the start screen, where the player logs in as a guest. */
    private String loginAsNewGuest() throws InterruptedException {
        sdk.sdkLogin(game, login, logout);
        Intent terms = nextScreen();
        assertEquals(FragmentLegalTerms.class, terms.getSerializableExtra("fragmentClazz"));
        click(show(terms), "ea_lib_terms_agree");
        Intent start = nextScreen();
        assertEquals(FragmentStartLogin.class, start.getSerializableExtra("fragmentClazz"));
        ActivityLogin screen = show(start);
        for (String choice : new String[]{"ea_guest_login", "ea_user_login_phone", "ea_user_login_google", "ea_user_login_facebook"}) {
            assertEquals(choice, View.VISIBLE, screen.findViewById(ResourceUtils.getId(screen, choice)).getVisibility());
        }
        click(screen, "ea_guest_login");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void callsThatNeedInitDoNothingBeforeInit() throws InterruptedException {
        sdk.sdkLogin(game, login, logout);
        assertEquals("", sdk.getNDID(game));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.allRequests().isEmpty());
    }

    @Test
    public void initEndsInOnInitFinishAfterTheConfigRequest() throws InterruptedException {
        init();
        waitUntil(() -> !server.requests("/api/v6.0/getConfig").isEmpty());
        assertEquals("android", server.lastRequest("/api/v6.0/getConfig").fields.get("ostype"));
        assertEquals(String.valueOf(ExampleGameActivity.GAME_ID), server.lastRequest("/api/v6.0/getConfig").aid);
        assertFalse(sdk.getNDID(game).isEmpty());
    }

    @Test
    public void guestLoginOnAFreshInstallThenSessionQueries() throws InterruptedException {
        init();
        assertFalse(sdk.getLoginStatus());
        assertNull(sdk.getUserInfo());
        String success = loginAsNewGuest();
        BackendServer.Req playerLogin = server.lastRequest("/api/v6.0/login/playerLogin");
        String playerId = playerLogin.fields.get("player_id");
        assertNotNull(server.accountOf(playerId));
        String token = success.split(" ")[2];
        assertEquals(server.accountOf(playerId), server.accountOfToken(token));
        assertEquals("login " + playerId + " " + token, success);
        assertTrue(sdk.getLoginStatus());
        assertEquals(playerId, sdk.getUserInfo().getCurrentPlayerId());
    }

    @Test
    public void secondLoginTakesTheSavedLoginPathAndSwitchAccountLogsOut() throws InterruptedException {
        init();
        String first = loginAsNewGuest();
        String cachedToken = server.lastRequest("/api/v6.0/login/playerLogin").fields.get("token");
        int quick = server.requests("/api/v6.0/login/quick").size();
        int deviceLogins = server.requests("/api/v6.0/login/getToken").size();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the fast-click guard
        sdk.sdkLogin(game, login, logout);
        waitUntil(() -> !calls.isEmpty());
        // The cached login was decrypted and its token checked with the server; no new device login.
        assertEquals(quick + 1, server.requests("/api/v6.0/login/quick").size());
        assertEquals(cachedToken, server.lastRequest("/api/v6.0/login/quick").fields.get("token"));
        assertEquals(deviceLogins, server.requests("/api/v6.0/login/getToken").size());
        assertEquals(first.split(" ")[1], calls.remove(0).split(" ")[1]);

        sdk.switchAccount(game);
        assertEquals("logout", calls.remove(0));
        assertFalse(sdk.getLoginStatus());
        // Logged out, the saved login is no longer used silently: the login screen opens.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        sdk.sdkLogin(game, login, logout);
        assertEquals(FragmentStartLogin.class, nextScreen().getSerializableExtra("fragmentClazz"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void switchAccountNeedsALogin() throws InterruptedException {
        init();
        sdk.switchAccount(game);
        ShadowLooper.idleMainLooper();
        assertEquals(ResourceUtils.getString2(game, "ea_lib_not_logged_in"), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void shareAnImageToLineAndALinkToFacebook() throws InterruptedException {
        init();
        // Android grants INTERNET at install; the Facebook SDK checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(game.getPackageManager()).installPackage(line);
        sdk.shareLineImage(game, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        sdk.shareFbLink(game, "https://example.com/invite?c=42", new IEASdkAPICallback.ISdkFbShareCallback() {
            @Override public void onShareSuccess() { calls.add("shared"); }
            @Override public void onShareCancel() { calls.add("share cancel"); }
            @Override public void onShareError() { calls.add("share error"); }
        });
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), page.intent.getComponent().getClassName());
        // The player closes Facebook's page; the game forwards its result, as ExampleGameActivity does.
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, page.intent).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(fb.isFinishing());
        sdk.onActivityResult(game, page.requestCode, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        assertEquals(Collections.singletonList("share cancel"), calls);
    }

    /** Collects a ValueCallback's answers as "ok" plus the value, or "fail" plus the code. */
    private final class Answers<T> implements IEASdkAPICallback.ValueCallback<T> {
        final List<Object> got = new ArrayList<>();
        @Override public void onSuccess(T value) { got.add("ok"); got.add(value); }
        @Override public void onFail(int code, String msg) { got.add("fail"); got.add(code); }
        List<Object> await() throws InterruptedException { waitUntil(() -> !got.isEmpty()); return got; }
    }

    @Test
    public void cloudArchiveUploadThenQueryAndCleanUserInfo() throws Exception {
        init();
        String playerId = loginAsNewGuest().split(" ")[1];
        File save = new File(game.getCacheDir(), "save1.zip");
        Files.write(save.toPath(), new byte[]{1, 2, 3});
        Answers<Object> upload = new Answers<>();
        sdk.uploadFile(game, save, "save1.zip", "slot1", "1700000000", upload);
        assertEquals("ok", upload.await().get(0));
        String url = (String) server.archive(playerId, "save1.zip").get("url");
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, server.uploaded(url)));

        Answers<ArchivesDetail> found = new Answers<>();
        sdk.queryFileDetail(game, "save1.zip", found);
        assertEquals("ok", found.await().get(0));
        assertEquals("save1.zip", ((ArchivesDetail) found.got.get(1)).getFilename());
        assertEquals(url, ((ArchivesDetail) found.got.get(1)).getUrl());
        Answers<ArchivesDetail> missing = new Answers<>();
        sdk.queryFileDetail(game, "never.zip", missing);
        assertEquals(Arrays.asList("fail", BackendServer.ERR_NOT_FOUND), missing.await());

        sdk.cleanUserInfo(game);
        waitUntil(() -> !server.requests("/test/cleanUserInfo").isEmpty());
        assertEquals(playerId, server.lastRequest("/test/cleanUserInfo").fields.get("player_id"));
    }
}
