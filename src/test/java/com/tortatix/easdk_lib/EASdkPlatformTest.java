/*
 * End-to-end tests of EASdkPlatform's public calls against a local BackendServer that logs
 * requests and keeps accounts, archives, purchases and push data. setUp starts a fresh server,
 * empties the static click guard, turns off auto-login on the UserSession singleton and builds a
 * themed host Activity. Helpers share the common steps: init waits for the init callback,
 * nextScreen takes the next started activity, show builds an ActivityLogin and loginAsNewGuest
 * walks through the terms, start screen and dialog. Callbacks append labels to calls, and
 * waitUntil polls that state while idling the main looper.
 */
package com.tortatix.easdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.vending.expansion.downloader.ObbDownLoadClient;
import com.google.android.vending.expansion.downloader.ObbFileInfo;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ClickUtils;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.ObbFileStatus;
import com.tortatix.easdk_lib.bean.SkuDetailsBean;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.ActivitySetting;
import com.tortatix.easdk_lib.ui.FragmentCustomService;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.example.ExampleGameActivity;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
    /**
     * This singleton lives across tests, which is why setUp resets the state it carries.
     */
    private final EASdkPlatform sdk = EASdkPlatform.getInstance();
    /**
     * Each callback appends one label here, such as "login <id> <token>", so tests can assert
     * which answers came and in what order.
     */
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
        // Creates the Facebook SDK's init content provider before any test makes a Facebook call.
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
        // Called with the same host activity that the test used.
        sdk.onDestroy(game);
        server.stop();
    }

    /** The fast-click guard is static and keyed by method; Robolectric's clock starts anew per test. */
    private static final class ClickUtilsReset {
        static void clear() {
            try {
                // The guard's map is read by reflection. If the field is renamed, an
                // AssertionError fails the test instead of leaving old entries behind.
                Field last = ClickUtils.class.getDeclaredField("LAST");
                last.setAccessible(true);
                ((Map<?, ?>) last.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls in real time for up to 10 s, idling the main looper and sleeping 10 ms each round.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle delivers work posted during the final round. A condition still false after
        // that fails with "timed out".
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    private void init() throws InterruptedException {
        sdk.initEASdk(game, ExampleGameActivity.GAME_ID, ExampleGameActivity.GAME_CODE, () -> calls.add("init"));
        // The log is cleared afterwards so that "init" never appears in a test's later assertions.
        waitUntil(() -> calls.contains("init"));
        calls.clear();
    }

    private Intent nextScreen() throws InterruptedException {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The peek in the wait leaves the intent in the queue, and getNextStartedActivity then
        // removes it, so the next call sees the activity started after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityLogin show(Intent intent) {
        // setup() drives the activity to resumed so the fragment named by its "fragmentClazz"
        // extra is shown. Idling then runs the UI work that was posted.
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
        // All four login choices must be visible on a fresh start screen. The assertion message
        // names whichever view fails.
        for (String choice : new String[]{"ea_guest_login", "ea_user_login_phone", "ea_user_login_google", "ea_user_login_facebook"}) {
            assertEquals(choice, View.VISIBLE, screen.findViewById(ResourceUtils.getId(screen, choice)).getVisibility());
        }
        click(screen, "ea_guest_login");
        // A guest login shows an AlertDialog, and pressing its positive button goes ahead with the
        // login.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !calls.isEmpty());
        // Removes and returns the first label, normally "login <playerId> <token>", which callers
        // split on spaces.
        return calls.remove(0);
    }

    @Test
    public void callsThatNeedInitDoNothingBeforeInit() throws InterruptedException {
        sdk.sdkLogin(game, login, logout);
        // Before init, the NDID is an empty string.
        assertEquals("", sdk.getNDID(game));
        // Sleeping and idling give any stray background work time to show up before checking that
        // nothing ran.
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
        // The config request carries the OS type and the game id as its aid.
        assertEquals("android", server.lastRequest("/api/v6.0/getConfig").fields.get("ostype"));
        assertEquals(String.valueOf(ExampleGameActivity.GAME_ID), server.lastRequest("/api/v6.0/getConfig").aid);
        // After init the NDID is filled, unlike before init.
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
        // The label splits as ["login", playerId, token], so index 2 is the token.
        String token = success.split(" ")[2];
        // The player id and the token must belong to the same account at the server.
        assertEquals(server.accountOf(playerId), server.accountOfToken(token));
        assertEquals("login " + playerId + " " + token, success);
        assertTrue(sdk.getLoginStatus());
        assertEquals(playerId, sdk.getUserInfo().getCurrentPlayerId());
    }

    @Test
    public void secondLoginTakesTheSavedLoginPathAndSwitchAccountLogsOut() throws InterruptedException {
        init();
        String first = loginAsNewGuest();
        // The token sent to playerLogin; the second login must present this same token to
        // /login/quick.
        String cachedToken = server.lastRequest("/api/v6.0/login/playerLogin").fields.get("token");
        // Counts are taken before the second login, so only its own requests are compared.
        int quick = server.requests("/api/v6.0/login/quick").size();
        int deviceLogins = server.requests("/api/v6.0/login/getToken").size();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the fast-click guard
        sdk.sdkLogin(game, login, logout);
        waitUntil(() -> !calls.isEmpty());
        // The cached login was decrypted and its token checked with the server; no new device login.
        assertEquals(quick + 1, server.requests("/api/v6.0/login/quick").size());
        assertEquals(cachedToken, server.lastRequest("/api/v6.0/login/quick").fields.get("token"));
        assertEquals(deviceLogins, server.requests("/api/v6.0/login/getToken").size());
        // Only the user id field is compared; the token in the two labels is not required to
        // match.
        assertEquals(first.split(" ")[1], calls.remove(0).split(" ")[1]);

        sdk.switchAccount(game);
        // The logout label is expected right away, with no wait, so switchAccount reports it
        // before returning.
        assertEquals("logout", calls.remove(0));
        // After the logout label, getLoginStatus must already be false.
        assertFalse(sdk.getLoginStatus());
        // Logged out, the saved login is no longer used silently: the login screen opens.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        sdk.sdkLogin(game, login, logout);
        assertEquals(FragmentStartLogin.class, nextScreen().getSerializableExtra("fragmentClazz"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aSavedLoginTheServerRefusesFallsBackToTheLoginScreen() throws InterruptedException {
        init();
        loginAsNewGuest();
        // A new server no longer knows the saved token.
        server.stop();
        // A fresh server starts with no accounts, so the token saved in the cached login is
        // unknown to it.
        server = BackendServer.start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The current dialog is remembered so the wait can tell the new alert apart from the one
        // guest login showed.
        Dialog before = ShadowDialog.getLatestDialog();
        sdk.sdkLogin(game, login, logout);
        // The server's alert; the player presses OK.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !calls.isEmpty());
        // Exactly one "fail" is expected, with no login label after it.
        assertEquals(Collections.singletonList("fail"), calls);
        // After the refused token, the start login screen opens instead.
        assertEquals(FragmentStartLogin.class, nextScreen().getSerializableExtra("fragmentClazz"));
    }

    @Test
    public void switchAccountNeedsALogin() throws InterruptedException {
        init();
        sdk.switchAccount(game);
        ShadowLooper.idleMainLooper();
        // The toast shows the "ea_lib_not_logged_in" string, and no callback is made.
        assertEquals(ResourceUtils.getString(game, "ea_lib_not_logged_in"), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void shareAnImageToLineAndALinkToFacebook() throws InterruptedException {
        init();
        // Android grants INTERNET at install; the Facebook SDK checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // A package with Line's name is installed, so the SDK's check for the app finds it.
        shadowOf(game.getPackageManager()).installPackage(line);
        sdk.shareLineImage(game, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        // WRITE_EXTERNAL_STORAGE was granted in setUp, so this first share starts ACTION_SEND
        // right away.
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is stored in MediaStore's external images, so the shared URI begins with that
        // collection's URI.
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // From Android Q the image needs no storage permission; the system denies the old one outright.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.shareLineImage(host, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();
        // The permission request appears as an activity started for result. Replying with
        // PERMISSION_DENIED in the standard extras plays the system's answer.
        Intent ask = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        ShadowLooper.idleMainLooper();
        // The share still starts after the permission is denied.
        assertEquals(Intent.ACTION_SEND, shadowOf(host).getNextStartedActivity().getAction());
        // A message with # ? % reaches Line whole.
        sdk.shareLineMessage(game, "50% off? #gift");
        // getLastPathSegment decodes the URI, so the text arrives whole only if #, ? and % were
        // encoded instead of being read as fragment, query and escape characters.
        assertEquals("50% off? #gift", shadowOf(game).getNextStartedActivity().getData().getLastPathSegment());

        sdk.shareFbLink(game, "https://example.com/invite?c=42", new IEASdkAPICallback.ISdkFbShareCallback() {
            @Override public void onShareSuccess() { calls.add("shared"); }
            @Override public void onShareCancel() { calls.add("share cancel"); }
            @Override public void onShareError() { calls.add("share error"); }
        });
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        // Sharing a link opens FacebookActivity for a result, and the test keeps its request code.
        assertEquals(FacebookActivity.class.getName(), page.intent.getComponent().getClassName());
        // The player closes Facebook's page; the game forwards its result, as ExampleGameActivity does.
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, page.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Cancelling the dialog inside FacebookActivity makes it finish with a cancel result.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(fb.isFinishing());
        // The SDK receives Facebook's result only through this forwarding, and only then calls the
        // share callback.
        sdk.onActivityResult(game, page.requestCode, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        // A cancelled share answers onShareCancel once and nothing else.
        assertEquals(Collections.singletonList("share cancel"), calls);
    }

    /** Collects a ValueCallback's answers as "ok" plus the value, or "fail" plus the code. */
    private final class Answers<T> implements IEASdkAPICallback.ValueCallback<T> {
        /**
         * Answers are stored in pairs: "ok" then the value, or "fail" then the code.
         */
        final List<Object> got = new ArrayList<>();
        @Override public void onSuccess(T value) { got.add("ok"); got.add(value); }
        @Override public void onFail(int code, String msg) { got.add("fail"); got.add(code); }
        /**
         * Returns the same list once any answer has arrived.
         */
        List<Object> await() throws InterruptedException { waitUntil(() -> !got.isEmpty()); return got; }
    }

    @Test
    public void cloudArchiveUploadThenQueryAndCleanUserInfo() throws Exception {
        init();
        String playerId = loginAsNewGuest().split(" ")[1];
        File save = new File(game.getCacheDir(), "save1.zip");
        // Three known bytes let the test compare the server's copy exactly.
        Files.write(save.toPath(), new byte[]{1, 2, 3});
        Answers<Object> upload = new Answers<>();
        sdk.uploadFile(game, save, "save1.zip", "slot1", "1700000000", upload);
        assertEquals("ok", upload.await().get(0));
        // The server keeps the archive entry with the URL the file went to. The bytes stored at
        // that URL must equal the local file.
        String url = (String) server.archive(playerId, "save1.zip").get("url");
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, server.uploaded(url)));

        Answers<ArchivesDetail> found = new Answers<>();
        sdk.queryFileDetail(game, "save1.zip", found);
        assertEquals("ok", found.await().get(0));
        assertEquals("save1.zip", ((ArchivesDetail) found.got.get(1)).getFilename());
        // The query must return the same filename and URL that the upload stored.
        assertEquals(url, ((ArchivesDetail) found.got.get(1)).getUrl());
        Answers<ArchivesDetail> missing = new Answers<>();
        sdk.queryFileDetail(game, "never.zip", missing);
        // An unknown filename answers fail with the server's not-found code.
        assertEquals(Arrays.asList("fail", BackendServer.ERR_NOT_FOUND), missing.await());

        sdk.cleanUserInfo(game);
        // cleanUserInfo has no callback, so the test waits for its request to reach the server.
        waitUntil(() -> !server.requests("/test/cleanUserInfo").isEmpty());
        assertEquals(playerId, server.lastRequest("/test/cleanUserInfo").fields.get("player_id"));
    }

    private final IEASdkAPICallback.ISdkPayCallback payCallback = new IEASdkAPICallback.ISdkPayCallback() {
        @Override public void onPaySuccess(String orderNo) { calls.add("paid " + orderNo); }
        @Override public void onPayFail() { calls.add("fail"); }
        @Override public void onPayCancel() { calls.add("cancel"); }
    };

    private final IEASdkAPICallback.ISdkGetPurchaseProductCallback products = new IEASdkAPICallback.ISdkGetPurchaseProductCallback() {
        @Override public void onGetSuccess(List<SkuDetailsBean> beans) {
            // One label per product: sku, title, price text and currency code.
            for (SkuDetailsBean b : beans) calls.add(b.getSku() + " " + b.getTitle() + " " + b.getPrice() + " " + b.getPriceCurrencyCode());
        }
        @Override public void onGetFailed() { calls.add("none"); }
    };

    /** Pays for a product past the fast-click guard; the pay callback the game got. */
    private String pay(String productId) throws InterruptedException {
        // Advancing the looper clock 2 s lets the click guard pass sdkPay again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int before = calls.size();
        sdk.sdkPay(game, productId, "o1", "s1", "r1", "Gems", "", "", payCallback);
        waitUntil(() -> calls.size() > before);
        // Returns the newest label, which is the answer to this payment.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void storeProductsPayAndPurchaseFlag() throws InterruptedException {
        GWSdkPlatform store = GWSdkPlatform.getInstance();
        // Empties the store's product list, which may still hold products from earlier tests.
        store.clear();
        store.registerProduct(new Product("gem.s", "Gems", "60 gems", "NT$30", "30000000", "TWD"));
        store.registerProduct(new Product("gem.l", "Chest", "600 gems", "US$9", "9000000", "USD"));
        init();
        String playerId = loginAsNewGuest().split(" ")[1];
        sdk.getPurchaseProducts(game, "gem.s", products);
        // "gem.x" is not registered and gives no label. The other two come back in the order they
        // were asked for.
        sdk.getPurchaseProducts(game, new ArrayList<>(Arrays.asList("gem.l", "gem.x", "gem.s")), products);
        // Three labels in total: one from the single lookup and two from the list.
        waitUntil(() -> calls.size() == 3);
        assertEquals(Arrays.asList("gem.s Gems NT$30 TWD", "gem.l Chest US$9 USD", "gem.s Gems NT$30 TWD"), calls);
        calls.clear();

        // Called directly, not through pay(), because this call answers nothing and has nothing to
        // wait for.
        sdk.sdkPay(game, "", "o1", "s1", "r1", "Gems", "", "", payCallback);
        // An unregistered product ends in onPayFail.
        assertEquals("fail", pay("gem.x"));
        // With no purchase queued in the store, the payment ends in onPayCancel.
        assertEquals("cancel", pay("gem.s"));
        // Queues a purchase so the next payment succeeds and sends this receipt to the confirm
        // request.
        store.setNextPurchase(new PurchaseInfo("receipt-1"));
        String paid = pay("gem.s");
        waitUntil(() -> server.lastRequest("/api/v6.0/order/googleplay/confirm") != null);
        BackendServer.Req confirm = server.lastRequest("/api/v6.0/order/googleplay/confirm");
        assertTrue(paid.startsWith("paid GP"));
        // The order number the game receives is the order_id confirmed at the server, and it
        // begins with "GP".
        assertEquals("paid " + confirm.fields.get("order_id"), paid);
        assertEquals("receipt-1", confirm.fields.get("google_sign"));
        // The empty product id called nothing and sent nothing.
        assertEquals(3, calls.size());
        // Exactly two order-init requests reached the server across these payments.
        assertEquals(2, server.requests("/api/v6.0/order/googleplay/init").size());

        Answers<Boolean> before = new Answers<>();
        sdk.getPurchaseInfo(game, before);
        // A new player has no purchase, so the flag comes back false.
        assertEquals(Arrays.asList("ok", false), before.await());
        server.setPurchased(playerId, true);
        Answers<Boolean> after = new Answers<>();
        sdk.getPurchaseInfo(game, after);
        // After the server marks the player as purchased, the flag comes back true.
        assertEquals(Arrays.asList("ok", true), after.await());
    }

    @Test
    public void pushRegistrationAndClickThenTheLatestRoleAtTheServer() throws InterruptedException {
        init();
        String playerId = loginAsNewGuest().split(" ")[1];
        // Reads the Firebase token directly, to compare it with the token the server stored after
        // registration.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Answers<Boolean> push = new Answers<>();
        sdk.registerPush(game, "r1", "s1", push);
        assertEquals(Arrays.asList("ok", true), push.await());
        assertEquals(token, server.pushToken(playerId).get("push_token"));
        // An intent with "google.message_id" is handled as an opened push, and its push_id is
        // reported as a click.
        sdk.onNewIntent(game, new Intent().putExtra("google.message_id", "m1").putExtra("push_id", "push-7"));
        waitUntil(() -> !server.pushClicks().isEmpty());
        assertEquals("push-7", server.pushClicks().get(0).get("push_id"));

        sdk.submitGameInfo(game, "s1", "Server 1", "r1", "Hero", "9", "vip1");
        waitUntil(() -> server.roleInfo(playerId) != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the fast-click guard
        sdk.submitGameInfo(game, "s2", "Server 2", "r2", "Hero2", "10", "vip2");
        // roleInfo is already set by the first submit, so the wait looks for level "10" from the
        // second one.
        waitUntil(() -> "10".equals(server.roleInfo(playerId).get("level")));
        Map<String, String> role = server.roleInfo(playerId);
        // Every field now holds the values from the second submit.
        assertEquals(Arrays.asList("s2", "Server 2", "r2", "Hero2", "vip2"), Arrays.asList(role.get("game_server_id"),
                role.get("game_server_name"), role.get("game_role_id"), role.get("game_role_name"), role.get("vip")));
    }

    @Test
    public void externalFilesStatusComparesTheStoresFilesWithTheObbDir() throws Exception {
        init();
        // The expansion file names follow "main.<version>.<package>.obb" and
        // "patch.<version>.<package>.obb", with version 1 here.
        String pkg = game.getPackageName(), main = "main.1." + pkg + ".obb", patch = "patch.1." + pkg + ".obb";
        IEASdkAPICallback.ISdkGetExternalFilesCallback obb = new IEASdkAPICallback.ISdkGetExternalFilesCallback() {
            @Override public void onObbInfo(List<ObbFileStatus> list) { for (ObbFileStatus s : list) calls.add(s.getFileName() + " " + s.isMatching()); }
            @Override public void onFailed(int errorCode) { calls.add("failed " + errorCode); }
            @Override public void noObbFileInGooglePlay() { calls.add("none"); }
        };
        ObbDownLoadClient.clearFiles();
        sdk.getExternalFilesStatus(game, pkg, obb);
        waitUntil(() -> !calls.isEmpty());
        // With no files registered for the package, the callback reports noObbFileInGooglePlay.
        assertEquals("none", calls.remove(0));

        ObbDownLoadClient.registerFile(pkg, new ObbFileInfo(main, 3, server.baseUrl() + "/files/" + main));
        ObbDownLoadClient.registerFile(pkg, new ObbFileInfo(patch, 2, server.baseUrl() + "/files/" + patch));
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage, where the OBB dir is
        // Only the main file is written into the OBB dir, so only main is expected to match.
        Files.write(new File(game.getObbDir(), main).toPath(), new byte[]{1, 2, 3});
        sdk.getExternalFilesStatus(game, pkg, obb);
        waitUntil(() -> !calls.isEmpty());
        // One status per registered file, in registration order.
        assertEquals(Arrays.asList(main + " true", patch + " false"), calls);
    }

    /** The params of each event with this key that reached the analytics log endpoint. */
    private List<Map<?, ?>> logged(String key) {
        List<Map<?, ?>> found = new ArrayList<>();
        // Each request to the event path has a JSON body. It is parsed with Gson, matched on
        // event_key, and its params are collected in request order.
        for (BackendServer.Req r : server.requests(DfgaPlatform.EVENT_PATH)) {
            Map<?, ?> body = new Gson().fromJson(r.body, Map.class);
            if (key.equals(body.get("event_key"))) found.add((Map<?, ?>) body.get("params"));
        }
        return found;
    }

    @Test
    public void deepLinkEventIsHeldUntilInitAndCarriesThePlayersUid() throws InterruptedException {
        // The link's scheme is "examplegame" followed by the facebook_app_id string. The event
        // name and its parameter travel in the query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("examplegame" + ResourceUtils.getString(game, "facebook_app_id")
                + "://event?eventName=open_gift&gift=77"));
        sdk.onNewIntent(game, link);
        Thread.sleep(200);
        // Before init the event has not been sent, even after 200 ms.
        assertTrue(logged("open_gift").isEmpty());
        init();
        // Once init finishes, the held event is sent exactly once.
        waitUntil(() -> logged("open_gift").size() == 1);
        assertEquals("77", logged("open_gift").get(0).get("gift"));

        String playerId = loginAsNewGuest().split(" ")[1];
        sdk.onNewIntent(game, link);
        waitUntil(() -> logged("open_gift").size() == 2);
        assertEquals("77", logged("open_gift").get(1).get("gift"));
        // A link opened after login carries the player's id as uid.
        assertEquals(playerId, logged("open_gift").get(1).get("uid"));
    }

    @Test
    public void customServiceShowsTheServersCustomerServicePage() throws InterruptedException {
        init();
        String page = server.baseUrl() + "/page/service";
        // The custom service URL comes from the server's config, so the test waits until it is
        // stored.
        waitUntil(() -> page.equals(AppPreferences.getCustomServiceUrl(game))); // the server's config has arrived
        sdk.startCustomService(game);
        Intent intent = nextScreen();
        assertEquals(ActivitySetting.class.getName(), intent.getComponent().getClassName());
        assertEquals(FragmentCustomService.class, intent.getSerializableExtra("fragmentClazz"));
        ActivitySetting screen = Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
        WebView web = screen.findViewById(ResourceUtils.getId(screen, "ea_lib_web_view"));
        // The customer service web view loads exactly the server's service page.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
