/*
 * Hosts the user-center screen, which has an account tab and a help tab. Each tab shows a
 * FragmentUserCenter built from parallel lists of titles and icon ids. handleIntent fills those
 * lists from the session's login type, the Google build flag, and whether an agreement URL and a
 * help-page URL are set. initViews inflates the layout, injects the views and wires the tabs. When
 * a child returns result 10015, initLayout logs in again with the stored token, stores the fresh
 * login bean and rebuilds the lists and listeners. The close button is hidden while the screen is
 * paused.
 */
package com.tortatix.easdk_lib.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserCenterTab extends BaseActivity {

    private static final String LOG_TAG = ActivityUserCenterTab.class.getSimpleName();

    @ViewMapping(str_ID = "tv_account", type = "id")
    private TextView accountTabView;
    @ViewMapping(str_ID = "tv_help", type = "id")
    private TextView helpTabView;
    @ViewMapping(str_ID = "img_tab_bar", type = "id")
    private ImageView tabBarImage;
    @ViewMapping(str_ID = "imgbtn_close", type = "id")
    private ImageButton closeButton;
    /**
     * Titles and icons are index-aligned: entry i of each list describes the same row, so every
     * title needs a matching icon added under the same condition.
     */
    private List<String> accountTitles = new ArrayList<>();
    private List<Integer> accountIcons = new ArrayList<>();
    private List<String> helpTitles = new ArrayList<>();
    private List<Integer> helpIcons = new ArrayList<>();

    /**
     * The casts hold only because the fields are created as ArrayList; the fragment reads the rows
     * back under the bundle_texts and bundle_images keys.
     */
    private void openFragment(List<String> texts, List<Integer> images) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("bundle_texts", (ArrayList<String>) texts);
        bundle.putIntegerArrayList("bundle_images", (ArrayList<Integer>) images);
        startFragment(FragmentUserCenter.class, bundle, 1);
    }

    /**
     * The selected tab's text is set to 16 and the other tab's to 14; an id that matches neither
     * tab sets both to 14.
     */
    private void highlightTab(int tabId) {
        accountTabView.setTextSize(tabId == accountTabView.getId() ? 16 : 14);
        helpTabView.setTextSize(tabId == helpTabView.getId() ? 16 : 14);
    }

    /**
     * The help tab has a single row: the report entry with its robot icon.
     */
    private void loadHelpItems() {
        helpTitles.add(ResourceUtils.getString(this, "ea_lib_help_report"));
        helpIcons.add(ResourceUtils.getDrawableId(this, "ea_help_robot"));
    }

    /**
     * Account info and bind always come first and switch account always comes last. For example,
     * an 'au' login with both URLs set on a non-Google build gives info, bind, update phone, set
     * password, agreement, help, switch: seven rows.
     */
    private void loadAccountItems() {
        accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_info"));
        accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_bind_text"));
        if (XmlConfig.isGoogle(this)) {
            accountTitles.add(ResourceUtils.getString(this, "ea_lib_create_guest_text"));
        }
        // Update-phone and set-password rows appear only for login type 'au', and the code row
        // only for 'ge'; a null login bean adds none of them.
        if (UserSession.getInstance().getLoginBean() != null && "au".equals(UserSession.getInstance().getLoginBean().getLoginType())) {
            accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_update_phone"));
        }
        if (UserSession.getInstance().getLoginBean() != null && ("ge".equals(UserSession.getInstance().getLoginBean().getLoginType()))) {
            accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_code_text"));
        }
        if (UserSession.getInstance().getLoginBean() != null && "au".equals(UserSession.getInstance().getLoginBean().getLoginType())) {
            accountTitles.add(ResourceUtils.getString(this, "ea_lib_set_password_title"));
        }
        if (!TextUtils.isEmpty(AppPreferences.getAgreementUrl(this))) {
            accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_agreement_text"));
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().getHelpPageUrl())) {
            accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_help"));
        }
        accountTitles.add(ResourceUtils.getString(this, "ea_lib_account_switch_text"));

        // The icon conditions repeat the title conditions in the same order; changing one block
        // without the other misaligns icons against titles.
        accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_account_info"));
        accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_bind"));
        if (XmlConfig.isGoogle(this)) {
            accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_create_guest"));
        }
        if (UserSession.getInstance().getLoginBean() != null && "au".equals(UserSession.getInstance().getLoginBean().getLoginType())) {
            accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_update_phone"));
        }
        if (UserSession.getInstance().getLoginBean() != null && ("ge".equals(UserSession.getInstance().getLoginBean().getLoginType()))) {
            accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_watch_recover"));
        }
        if (UserSession.getInstance().getLoginBean() != null && "au".equals(UserSession.getInstance().getLoginBean().getLoginType())) {
            accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_set_pwd"));
        }
        if (!TextUtils.isEmpty(AppPreferences.getAgreementUrl(this))) {
            accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_agreement"));
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().getHelpPageUrl())) {
            accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_help"));
        }
        accountIcons.add(ResourceUtils.getDrawableId(this, "ea_account_sign_out"));

    }

    /**
     * Each run opens the account fragment as the default, so calling this again after a refresh
     * also reloads the account view.
     */
    private void setupTabListeners() {
        // The help tab is hidden when the session reports the SDK as disabled, and that visibility
        // also sets the indicator offset below.
        helpTabView.setVisibility(UserSession.getInstance().isSdkEnabled() ? View.VISIBLE : View.GONE);
        highlightTab(accountTabView.getId());
        // Default to account tab
        openFragment(accountTitles, accountIcons);
        // Captured when the listeners are installed: 1 if help is visible, else 0. A help tap then
        // slides the tab-bar indicator one account-tab width to the right; with a 200 px account
        // tab it moves to 200, or stays at 0 when help is hidden.
        final int off = helpTabView.getVisibility() == View.VISIBLE ? 1 : 0;
        accountTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(accountTitles, accountIcons);
                ObjectAnimator.ofFloat(tabBarImage, "translationX", 0).setDuration(100).start();
                highlightTab(accountTabView.getId());
            }
        });
        helpTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each help-tab tap is reported before the help fragment opens.
                DfgaReporter.reportClickCustomerServiceButton(context);
                openFragment(helpTitles, helpIcons);
                ObjectAnimator.ofFloat(tabBarImage, "translationX", off * accountTabView.getWidth()).setDuration(100).start();
                highlightTab(helpTabView.getId());
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void reloadTabItems() {
        // Clearing first stops repeated reloads from appending duplicate rows.
        accountTitles.clear();
        accountIcons.clear();
        helpTitles.clear();
        helpIcons.clear();
        loadAccountItems();
        loadHelpItems();
    }

    @Override
    protected void handleIntent(Intent data) {
        // Every delivered intent rebuilds both tab lists from the current session.
        reloadTabItems();
    }

    @Override
    protected void initViews() {
        // Sets the inherited context before setupTabListeners, whose help-tab click handler passes
        // it to the reporter.
        context = this;
        ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(ResourceUtils.getLayoutId(context, "ea_activity_function_tab"), null);
        setContentView(contentView);
        ViewInjector.inject(this, contentView);
        DfgaReporter.reportShowUserCenterView(context);
        setupTabListeners();
    }

    public void initLayout() {
        CommonLoginBean commonLoginBean = UserSession.getInstance().getLoginBean();
        PlayerLoginResultBean playerLoginResultBean = UserSession.getInstance().getPlayerLoginResult();
        // Without both a login bean and a player result there is no token to refresh with, so
        // nothing happens.
        if (commonLoginBean == null || playerLoginResultBean == null) {
            return;
        }

        ApiRequests.loginByToken(this, playerLoginResultBean.getPlayerId(), playerLoginResultBean.getToken()).subscribe(new UiObserver<CommonLoginBean>(this) {
            @Override
            protected void onSuccess(CommonLoginBean accountResultBean) {
                handleResult(accountResultBean);
            }

            protected void handleResult(CommonLoginBean result) {
                // The fresh bean is stored first because reloadTabItems reads the login type from
                // the session.
                UserSession.getInstance().setLoginBean(result);
                reloadTabItems();
                setupTabListeners();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                // On failure the error is only logged, and the current tabs stay as they are.
                Logger.error(LOG_TAG + " code = " + errorCode + " errorMsg = " + errorMsg);
            }

            @Override
            protected String setTag() {
                return ActivityUserCenterTab.this.toString();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code of REQUEST_USER_CENTER with result 10015 refreshes the account data; result 10016
        // closes this screen.
        if (requestCode == FragmentUserCenter.REQUEST_USER_CENTER) {
            switch (resultCode) {
                case 10015:
                    // Phone was bound: reload the account info and rebuild the tabs
                    Logger.log(LOG_TAG + "bind phone refresh function tab account view");
                    initLayout();
                    break;
                case 10016:
                    finishActivity();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the close button shows only while this activity is in the
        // foreground.
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (closeButton.getVisibility() == View.GONE) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
