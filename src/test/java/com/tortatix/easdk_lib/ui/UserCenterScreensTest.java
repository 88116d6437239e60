/*
 * Drives the user center tab and the pages its rows open under Robolectric. Each test sets up
 * UserSession (a login bean and player login result) or logs in as a guest through the inherited
 * helpers. It then starts an activity, clicks views found by resource name, and checks the intents
 * started, the toasts shown, the session state, and the requests the backend server recorded.
 * tapRow and assertOpens find a list row by its label and check that the tap started
 * ActivitySetting with request code 10011 and the expected fragment class. UserSession is a
 * process-wide singleton, so a test that depends on login state sets it before starting its
 * screen.
 */
package com.tortatix.easdk_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.init.AccountBindHelper;
import com.standin.signin.ProviderSignIn;
import com.standin.signin.ProviderSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The user center (as startPersonHome opens it) and the pages its rows open. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest extends ScreenTestSupport {

    /**
     * Scans the direct children of ea_lib_user_center_list, reads each child's
     * ea_lib_center_item_text label, and clicks the first child whose characters equal the text
     * for titleKey. Because it throws AssertionError when nothing matches, a renamed or hidden row
     * fails the test instead of being skipped.
     */
    private static void tapRow(ActivityUserCenterTab tab, String titleKey) {
        ViewGroup rows = view(tab, "ea_lib_user_center_list");
        int textId = ResourceUtils.getId(tab, "ea_lib_center_item_text");
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares characters, so a styled CharSequence still matches a plain
            // String. A child without that id yields null here and fails with a
            // NullPointerException.
            if (text(titleKey).contentEquals(((TextView) rows.getChildAt(i).findViewById(textId)).getText())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + titleKey);
    }

    /**
     * getNextStartedActivityForResult removes the intent it returns, so consecutive calls each see
     * the start caused by their own tap. titleKey is the assertion message, so a failure names the
     * row.
     */
    private static void assertOpens(ActivityUserCenterTab tab, String titleKey, Class<?> page) {
        tapRow(tab, titleKey);
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(titleKey, 10011, started.requestCode);
        assertEquals(ActivitySetting.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(titleKey, page, started.intent.getSerializableExtra("fragmentClazz"));
    }

    @Test
    public void rowsOpenTheirScreens() {
        // One player, p1, is both listed and logged in, which gives the center a logged-in
        // account.
        UserSession.getInstance().setLoginBean(JsonUtils.fromJson(
                "{\"login_id\":\"886912\",\"login_type\":\"au\",\"token\":\"t\",\"player_list\":[{\"player_id\":\"p1\"}]}",
                CommonLoginBean.class));
        UserSession.getInstance().setPlayerLoginResult(JsonUtils.fromJson("{\"player_id\":\"p1\",\"token\":\"t\"}", PlayerLoginResultBean.class));
        // Both URLs point at the test server and are set before the tab is built, so the agreement
        // and help rows have a page to open.
        AppPreferences.setAgreementUrl(app, server.baseUrl() + "/page/terms");
        UserSession.getInstance().setHelpPageUrl(server.baseUrl() + "/page/help");
        ActivityUserCenterTab tab = start(ActivityUserCenterTab.class, new Intent(app, ActivityUserCenterTab.class));

        assertOpens(tab, "ea_lib_account_info", FragmentAccountInfo.class);
        assertOpens(tab, "ea_lib_create_guest_text", FragmentCreateGuest.class);
        assertOpens(tab, "ea_lib_account_update_phone", FragmentPhoneChange.class);
        assertOpens(tab, "ea_lib_set_password_title", FragmentChangePassword.class);
        // The agreement and help rows both open FragmentWebView; only the fragment class is
        // checked, not the URL it loads.
        assertOpens(tab, "ea_lib_account_agreement_text", FragmentWebView.class);
        assertOpens(tab, "ea_lib_account_help", FragmentWebView.class);
        // The bind row is checked apart from the others because it starts ActivityBind with a
        // plain start rather than for a result, so getNextStartedActivity is read instead.
        tapRow(tab, "ea_lib_account_bind_text");
        Intent bind = shadowOf(tab).getNextStartedActivity();
        assertEquals(ActivityBind.class.getName(), bind.getComponent().getClassName());
        assertEquals(FragmentUserBind.class, bind.getSerializableExtra("fragmentClazz"));

        // tv_help switches to the tab that holds the report row; tv_account switches back before
        // the account switch row is tapped.
        click(tab, "tv_help");
        assertOpens(tab, "ea_lib_help_report", FragmentCustomService.class);
        click(tab, "tv_account");
        tapRow(tab, "ea_lib_account_switch_text");
        // Switching account has to both log the session out and finish the tab.
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(tab.isFinishing());
    }

    @Test
    public void accountInfoMarksOnlyTheLoggedInPlayer() {
        UserSession.getInstance().setLoginBean(JsonUtils.fromJson(
                "{\"login_id\":\"886912\",\"login_type\":\"au\",\"token\":\"t\",\"player_list\":[{\"player_id\":\"p1\"},{\"player_id\":\"p2\"}]}",
                CommonLoginBean.class));
        UserSession.getInstance().setPlayerLoginResult(JsonUtils.fromJson("{\"player_id\":\"p1\",\"token\":\"t\"}", PlayerLoginResultBean.class));
        // ActivitySetting.getIntent builds the hosting intent, with the fragment class carried in
        // the intent.
        ActivitySetting page = start(ActivitySetting.class, ActivitySetting.getIntent(app, FragmentAccountInfo.class));
        RecyclerView players = view(page, "ea_career_recycle");
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = players.getAdapter();
        // One view holder is created by hand and bound to several positions, the way RecyclerView
        // reuses a row while scrolling. This checks that each bind clears what the previous
        // position left behind.
        RecyclerView.ViewHolder row = adapter.createViewHolder(players, 0);
        ImageView online = row.itemView.findViewById(ResourceUtils.getId(app, "ea_third_line"));
        TextView name = row.itemView.findViewById(ResourceUtils.getId(app, "ea_third_player_name"));
        adapter.bindViewHolder(row, 0);
        // Position 0 is p1, the logged-in player, so its online marker has a drawable.
        assertNotNull(online.getDrawable());
        // the same row, scrolled to the other player
        adapter.bindViewHolder(row, 1);
        // Rebinding the same holder to p2 has to remove p1's marker and switch the name to the
        // light gray color.
        assertNull(online.getDrawable());
        assertEquals(app.getColor(ResourceUtils.getColorId(app, "ea_lib_light_gray_color")), name.getCurrentTextColor());
        // With no player login result even p1 loses its marker, so the mark follows the current
        // session rather than the list position.
        UserSession.getInstance().setPlayerLoginResult(null);
        adapter.bindViewHolder(row, 0);
        assertNull(online.getDrawable());
    }

    @Test
    public void changePhoneLoadsAnEmptyPrefixListAgainOnTap() {
        // The server answers the prefix (location) list with an empty array; the inherited helper
        // checks that tapping loads it again.
        server.setLocations(new String[0][]);
        assertPrefixListReloadedAfterAnEmptyOne(start(ActivitySetting.class, ActivitySetting.getIntent(app, FragmentPhoneChange.class)));
    }

    @Test
    public void changePasswordRefusesAMismatchAndChangesIt() {
        loginAsGuest();
        // loggedIn is set by the inherited login helpers; waiting for it ensures the password page
        // has a session to act on.
        waitUntil(() -> loggedIn != null);
        ActivitySetting page = start(ActivitySetting.class, ActivitySetting.getIntent(app, FragmentChangePassword.class));
        ((EditText) view(page, "ea_old_password")).setText("old123");
        ((EditText) view(page, "ea_new_password")).setText("new123");
        ((EditText) view(page, "ea_new_password_confirm")).setText("new124");
        // The confirmation "new124" differs from "new123", so only a toast appears and no
        // updatePassword request reaches the server.
        click(page, "ea_change_password_ensure");
        assertEquals(text("ea_lib_password_new_not_consistent_text"), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/api/v6.0/user/updatePassword"));

        ((EditText) view(page, "ea_new_password_confirm")).setText("new123");
        // With a matching confirmation the request is sent, and the page finishes once it
        // succeeds; the request has to carry the old password field.
        click(page, "ea_change_password_ensure");
        waitUntil(page::isFinishing);
        assertEquals(text("ea_lib_change_pass_succeed_text"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastRequest("/api/v6.0/user/updatePassword").fields.containsKey("old_pswd"));
    }

    @Test
    public void bindingGoogleToAGuestPutsTheMergedLoginInTheSession() {
        loginAsGuest();
        waitUntil(() -> loggedIn != null);
        String playerId = loggedIn;
        // A one-element array lets the anonymous callback store a result that the test thread
        // polls. onBound records the session's login type at that moment, so "google" proves the
        // session was replaced before the callback ran.
        String[] outcome = {null};
        AccountBindHelper.bindAccount(app, new AccountBindHelper.BindCallback() {
            @Override public void onBound() { outcome[0] = UserSession.getInstance().getLoginBean().getLoginType(); }
            @Override public void onCancelled() { outcome[0] = "cancelled"; }
        });
        // bindAccount starts ActivityBind from the application; the test takes that intent and
        // starts the page itself.
        ActivityBind page = start(ActivityBind.class, shadowOf(app).getNextStartedActivity());
        ProviderSignIn.setAccount(ProviderSignIn.GOOGLE, new ProviderSignIn.Account("g-7", "gtok", "g@example.com", "", "Gina"));
        click(page, "ea_lib_user_bind_google");
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        // The sign-in activity sets its result when created, and receiveResult hands that result
        // back to the bind page.
        Activity provider = Robolectric.buildActivity(ProviderSignInActivity.class, signIn.intent).create().get();
        shadowOf(page).receiveResult(signIn.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        waitUntil(() -> outcome[0] != null);
        assertEquals("google", outcome[0]);
        // The merged login has to keep the account the server reports for the guest's player id.
        assertEquals(server.accountOf(playerId), UserSession.getInstance().getLoginBean().getLoginId());
        assertTrue(page.isFinishing());
    }
}
