/*
 * Base for the screen tests. Before each test it starts a BackendServer, points the mapi and api
 * URLs at it and grants storage permission. It also resets the session with auto-login off and
 * installs a login callback that stores the player id in loggedIn. Helpers find and click views by
 * resource name, start activities from SDK-built intents, wait on the main looper, and walk
 * through guest login and the phone prefix reload.
 */
package com.tortatix.easdk_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ServerUrls;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** Stand-in server, a fresh session and the SDK's login callback for the screen tests. */
abstract class ScreenTestSupport {
    BackendServer server;
    Application app;
    /**
     * Set by the login callback to the user id, or to "cancel" on cancel. A test can clear it to
     * wait for the next login.
     */
    String loggedIn;

    @Before
    public void startServer() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ServerUrls.mapiUrl = ServerUrls.apiUrl = server.baseUrl();
        // Granting storage permission up front lets guest login go straight on. A test that wants
        // the denial path revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // resetSession starts each test without a login, and auto-login is then switched off.
        UserSession.getInstance().resetSession();
        UserSession.getInstance().setAutoLogin(false);
        UserSession.getInstance().setLoginCallback(new IEASdkAPICallback.ISdkLoginCallback() {
            // Only the user id is kept; the token is ignored.
            @Override public void onLoginSuccess(String userId, String token) { loggedIn = userId; }
            // Failures are not recorded, so a failed login shows up as a waitUntil timeout.
            @Override public void onLoginFail() { }
            @Override public void onLoginCancel() { loggedIn = "cancel"; }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to ten seconds, idling the main looper and sleeping 10 ms between checks. If
     * the condition is still false after a last idle, it fails with "timed out".
     */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The generic return lets callers assign the view to any View type without a cast.
     * findViewById returns null when the activity has no view with that id.
     */
    static <T extends View> T view(Activity a, String id) {
        return a.findViewById(ResourceUtils.getId(a, id));
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
        // Idling after the click runs whatever the handler posted to the main looper, such as a
        // fragment change.
        ShadowLooper.idleMainLooper();
    }

    static String text(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Starts a screen from the intent the SDK built. */
    static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle then runs work
        // those steps posted.
        A a = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * The page loaded an empty prefix list: a tap loads it again, and with entries there now the
     * next tap shows them all.
     */
    void assertPrefixListReloadedAfterAnEmptyOne(Activity page) {
        // The page requests the location list once when it opens, and this waits for that first,
        // empty response.
        waitUntil(() -> server.requests("/api/v6.0/locationsList").size() == 1);
        server.setLocations(new String[][]{{"Japan", "+81"}, {"Korea", "+82"}});
        // each tap before the list arrives loads it again
        waitUntil(() -> {
            // The click sits inside the condition, so the page is tapped again on every poll until
            // the popup shows.
            click(page, "ea_get_phone_layout");
            return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
        });
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(ResourceUtils.getId(app, "ea_phone_prefix_recycler"));
        // Both entries set after the empty load must be in the popup's list.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Guest login through the login start screen, as LoginHelper opens it. */
    ActivityLogin loginAsGuest() {
        ActivityLogin a = start(ActivityLogin.class, ActivityLogin.createIntent(app, FragmentStartLogin.class));
        click(a, "ea_guest_login");
        // Guest login first asks for confirmation in a dialog, and its positive button lets the
        // login proceed.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }
}
