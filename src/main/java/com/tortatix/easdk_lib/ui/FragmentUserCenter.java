/*
 * One tab of the user center. initData reads parallel title and icon lists from the arguments, and
 * createContentView builds one row per title. onRowClick compares the tapped title against
 * localized strings to pick the action. Most actions open a page in ActivitySetting under
 * REQUEST_USER_CENTER, so the tab activity can react to its result. The others bind an account in
 * place, show the recover code, or log out and close.
 */
package com.tortatix.easdk_lib.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.init.AccountBindHelper;
import com.tortatix.easdk_lib.init.LoginHelper;
import com.tortatix.easdk_lib.webcallback.HelpWebCallback;
import com.tortatix.easdk_lib.webcallback.PrivacyCallback;
import com.tortatix.easdk_lib.webcallback.WebCallbackRegistry;

import java.util.ArrayList;

/**
 * The rows of one user-center tab (titles and icons from ActivityUserCenterTab). A row is matched
 * by its title, because the rows present depend on the login type.
 */
public class FragmentUserCenter extends BaseFragment {
    /** ActivityUserCenterTab reloads on result 10015 and closes on 10016 for this request. */
    static final int REQUEST_USER_CENTER = 10011;

    @ViewMapping(str_ID = "ea_lib_user_center_list", type = "id")
    private LinearLayout listLayout;

    /**
     * This list runs parallel to images: index i of each gives row i, so images needs at least as
     * many entries as texts.
     */
    private ArrayList<String> texts;
    private ArrayList<Integer> images;

    @Override
    protected void initData() {
        // Both lists must be in the arguments, because createContentView reads them without a null
        // check.
        texts = getArguments().getStringArrayList("bundle_texts");
        images = getArguments().getIntegerArrayList("bundle_images");
    }

    @Override
    protected View createContentView(View view) {
        View root = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_fragment_user_center"), null);
        ViewInjector.inject(this, root);
        // Rows are added in list order, and the size of texts decides how many appear.
        for (int i = 0; i < texts.size(); i++) {
            final String title = texts.get(i);
            View row = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_user_center_item"), listLayout, false);
            ((ImageView) row.findViewById(ResourceUtils.getId(activity, "ea_lib_center_item_icon"))).setImageResource(images.get(i));
            ((TextView) row.findViewById(ResourceUtils.getId(activity, "ea_lib_center_item_text"))).setText(title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title captured for this row is the only key onRowClick receives; no
                    // index is passed.
                    onRowClick(title);
                }
            });
            listLayout.addView(row);
        }
        return root;
    }

    private boolean is(String title, String key) {
        // This is an exact match against the string for key in the current resources. A title that
        // equals none of the keys falls through every branch, and the tap does nothing.
        return title.equals(ResourceUtils.getString(activity, key));
    }

    /**
     * Branches are tried in order and the first matching title wins. Each branch reports its own
     * click event before acting, except the help-report row.
     */
    private void onRowClick(String title) {
        if (is(title, "ea_lib_account_info")) {
            DfgaReporter.reportClickAccountInfoButton(activity);
            open(FragmentAccountInfo.class, null);
        } else if (is(title, "ea_lib_account_bind_text")) {
            DfgaReporter.reportClickBindAccountButton(activity);
            // Binding happens without a request code. onBound rebuilds the tab by casting the host
            // to ActivityUserCenterTab, so this row works only inside that activity.
            AccountBindHelper.bindAccount(activity, new AccountBindHelper.BindCallback() {
                @Override
                public void onBound() {
                    ((ActivityUserCenterTab) activity).initLayout();
                }

                // Cancelling leaves the tab as it was.
                @Override
                public void onCancelled() {
                }
            });
        } else if (is(title, "ea_lib_create_guest_text")) {
            DfgaReporter.reportClickCreateGuestButton(activity);
            open(FragmentCreateGuest.class, null);
        } else if (is(title, "ea_lib_account_update_phone")) {
            DfgaReporter.reportClickChangePhoneButton(activity);
            open(FragmentPhoneChange.class, null);
        } else if (is(title, "ea_lib_account_code_text")) {
            DfgaReporter.reportClickRecoveryCodeButton(activity);
            showRecoverCode(title);
        } else if (is(title, "ea_lib_set_password_title")) {
            DfgaReporter.reportClickChangePasswordButton(activity);
            open(FragmentChangePassword.class, null);
        } else if (is(title, "ea_lib_account_agreement_text")) {
            DfgaReporter.reportClickUserAgreementButton(activity);
            openWeb(AppPreferences.getAgreementUrl(activity), title, new PrivacyCallback());
        } else if (is(title, "ea_lib_account_help")) {
            DfgaReporter.reportClickHelpButton(activity);
            openWeb(UserSession.getInstance().getHelpPageUrl(), title, new HelpWebCallback());
        } else if (is(title, "ea_lib_account_switch_text")) {
            DfgaReporter.reportLogoutAccount(activity);
            // The user is logged out first, then the user center closes; no page is opened and no
            // result is set.
            LoginHelper.logout();
            activity.finish();
        } else if (is(title, "ea_lib_help_report")) {
            // This opens the customer-service page without reporting a click.
            open(FragmentCustomService.class, null);
        }
    }

    /**
     * Started from the host activity itself: a fragment's request code would be masked and never
     * equal REQUEST_USER_CENTER in ActivityUserCenterTab.
     */
    private void open(Class<? extends Fragment> page, Bundle bundle) {
        // A null bundle is allowed: hostIntent puts an empty Bundle in the intent instead.
        activity.startActivityForResult(ActivitySetting.getIntent(activity, page, bundle), REQUEST_USER_CENTER);
    }

    private void openWeb(String url, String title, FragmentWebView.WebViewPresenter presenter) {
        // The presenter is registered under the same URL that is passed to the page just after,
        // before the page opens.
        WebCallbackRegistry.getInstance().registerCallback(url, presenter);
        open(FragmentWebView.class, FragmentWebView.arguments(url, title));
    }

    private void showRecoverCode(String title) {
        DfgaReporter.reportShowRecoveryCodeView(activity);
        // Without a player result the id slot is empty. The code shown is the one stored locally,
        // for example by guest recovery.
        PlayerLoginResultBean player = UserSession.getInstance().getPlayerLoginResult();
        // The OK button only dismisses the dialog; nothing changes when it is tapped.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(String.format(ResourceUtils.getString(activity, "ea_lib_recover_code_info_text"),
                        player == null ? "" : player.getPlayerId(), AppPreferences.getRecoverCode(activity)))
                .setPositiveButton(ResourceUtils.getString(activity, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
