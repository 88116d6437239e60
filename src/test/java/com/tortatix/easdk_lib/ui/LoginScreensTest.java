/*
 * Runs the SDK's login screens inside ActivityLogin against the test server, with the session, the
 * server and the login callback prepared by ScreenTestSupport. Tests press buttons by resource
 * name and wait for the login callback to record a player id. They then check the session, the
 * request the server received and that the screen finished. Cases cover guest login with and
 * without storage permission, phone login and its on-screen checks, the legal terms page that
 * LoginHelper.startLogin opens first, and recovering a guest with its recover code.
 */
package com.tortatix.easdk_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.init.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screens as LoginHelper and PrivacyStateObserver start them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenTestSupport {

    @Test
    public void guestLoginFromTheStartScreenEndsLoggedIn() {
        ActivityLogin a = loginAsGuest();
        // All four login choices must be visible on the start screen.
        for (String choice : new String[]{"ea_guest_login", "ea_user_login_phone", "ea_user_login_google", "ea_user_login_facebook"}) {
            assertEquals(choice, View.VISIBLE, view(a, choice).getVisibility());
        }
        waitUntil(() -> loggedIn != null);
        assertTrue(UserSession.getInstance().isLoggedIn());
        // The id handed to the login callback must be the player id in the session's login result.
        assertEquals(UserSession.getInstance().getPlayerLoginResult().getPlayerId(), loggedIn);
        assertEquals("ge", server.lastRequest("/api/v6.0/login/playerLogin").fields.get("login_type"));
        // A successful login finishes the login activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void guestLoginGoesOnWhenTheSystemDeniesTheOldStoragePermission() {
        // Overrides the grant made in setup, so pressing the guest choice triggers a permission
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityLogin a = start(ActivityLogin.class, ActivityLogin.createIntent(app, FragmentStartLogin.class));
        click(a, "ea_guest_login");
        // The permission request shows up as an activity started for result. receiveResult answers
        // it with a denial in the platform's permission-result extras.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // After the denial an AlertDialog appears, and pressing its positive button lets guest
        // login carry on.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> loggedIn != null);
        assertEquals("ge", server.lastRequest("/api/v6.0/login/playerLogin").fields.get("login_type"));
    }

    /** The phone login page, pushed by the start screen's phone choice. */
    private ActivityLogin openPhoneLogin() {
        ActivityLogin a = start(ActivityLogin.class, ActivityLogin.createIntent(app, FragmentStartLogin.class));
        click(a, "ea_user_login_phone");
        // The phone choice replaces the current fragment with the phone login page inside the same
        // activity.
        assertTrue(a.getCurrentFragment() instanceof FragmentPhoneLogin);
        return a;
    }

    @Test
    public void phoneLoginWithTheServersSmsCode() {
        ActivityLogin a = openPhoneLogin();
        ((TextView) view(a, "ea_get_phone_code")).setText("886");
        ((EditText) view(a, "ea_input_phone_num")).setText("912345678");
        // The prefix is typed without "+", and the server keys the issued code by that same "886".
        click(a, "ea_get_password");
        // Waits until the server has issued a code before reading it back.
        waitUntil(() -> server.smsCode("886", "912345678") != null);
        ((EditText) view(a, "ea_input_password")).setText(server.smsCode("886", "912345678"));
        click(a, "ea_phone_login_post");
        waitUntil(() -> loggedIn != null);
        // Phone login leaves login type "au" in the session.
        assertEquals("au", UserSession.getInstance().getLoginBean().getLoginType());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyPrefixListIsLoadedAgainOnTap() {
        // The server's location list is emptied before the page opens, so its first load returns
        // nothing.
        server.setLocations(new String[0][]);
        assertPrefixListReloadedAfterAnEmptyOne(openPhoneLogin());
    }

    @Test
    public void emptyOrShortPhoneIsRefusedOnScreen() {
        ActivityLogin a = openPhoneLogin();
        click(a, "ea_get_password");
        // With no number typed, asking for a code is refused with the phone error string.
        assertEquals(text("ea_lib_phone_error_text"), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next check sees only a toast raised by the post button.
        ShadowToast.reset();
        ((EditText) view(a, "ea_input_phone_num")).setText("12");
        ((EditText) view(a, "ea_input_password")).setText("123456");
        click(a, "ea_phone_login_post");
        // A two-digit number is refused even with a code filled in.
        assertEquals(text("ea_lib_phone_error_text"), ShadowToast.getTextOfLatestToast());
        // Neither the SMS endpoint nor the phone login endpoint was ever reached.
        assertTrue(server.requests("/api/v6.0/login/getSmsTmp").isEmpty());
        assertTrue(server.requests("/api/v6.0/login/phone").isEmpty());
    }

    @Test
    public void agreeingToTheLegalTermsRecordsItAndContinuesToLogin() {
        // With auto-login off after setup, startLogin starts the legal terms page from the
        // application context.
        LoginHelper.startLogin(app, null, null);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentLegalTerms.class, terms.getSerializableExtra("fragmentClazz"));
        ActivityLogin a = start(ActivityLogin.class, terms);
        // The terms page lists three entries.
        assertEquals(3, ((LinearLayout) view(a, "ea_lib_terms_list")).getChildCount());

        click(a, "ea_lib_terms_agree");
        assertTrue(a.isFinishing());
        // Agreeing finishes the terms page and starts the login start screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentStartLogin.class, next.getSerializableExtra("fragmentClazz"));
        // The agreement is also reported to the privacy read endpoint, and auto-login ends up
        // switched on.
        waitUntil(() -> !server.requests("/api/v6.0/device/privacy/read").isEmpty());
        assertTrue(UserSession.getInstance().isAutoLogin());
    }

    @Test
    public void aGuestIsRecoveredWithItsPlayerIdAndRecoverCode() {
        loginAsGuest();
        waitUntil(() -> loggedIn != null);
        String playerId = loggedIn;
        // Cleared so the wait below sees the recovery login and not the first one.
        loggedIn = null;
        // Logs out so the recovery starts without a signed-in session.
        LoginHelper.logout();
        ActivityLogin a = start(ActivityLogin.class, ActivityLogin.createIntent(app, FragmentStartLogin.class));
        click(a, "ea_find_guest");
        ((EditText) view(a, "ea_lib_find_guest_player_id")).setText(playerId);
        ((EditText) view(a, "ea_lib_find_guest_code")).setText(server.recoverCode(playerId));
        // The recover code comes from the server for this player id, and confirming with it must
        // log the same player back in.
        click(a, "ea_lib_find_guest_ensure");
        waitUntil(() -> loggedIn != null);
        assertEquals(playerId, loggedIn);
        assertTrue(a.isFinishing());
    }
}
