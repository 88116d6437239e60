/*
 * Page that recovers a guest account. The typed player id and recover code are trimmed and checked
 * for emptiness, and verifyPlayerCode then proves them. On success the session account name is
 * set, the code is stored, and loginPlayer logs that player id in with the returned login id, type
 * and token. The player login result goes to LoginHelper and the host activity finishes. Both
 * observers return this fragment's toString from setTag.
 */
package com.tortatix.easdk_lib.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.init.LoginHelper;
import com.tortatix.easdk_lib.observer.BaseCommonLoginObserver;
import com.tortatix.easdk_lib.observer.BasePlayerLoginObserver;

/**
 * Recovers a guest account from its player id and recover code, then logs that player in.
 */
public class FragmentFindGuest extends BaseFragment {
    @ViewMapping(str_ID = "ea_lib_find_guest_header", type = "id")
    private SdkHeadTitleView headerView;
    @ViewMapping(str_ID = "ea_lib_find_guest_player_id", type = "id")
    private EditText playerIdInput;
    @ViewMapping(str_ID = "ea_lib_find_guest_code", type = "id")
    private EditText codeInput;
    @ViewMapping(str_ID = "ea_lib_find_guest_ensure", type = "id")
    private Button ensureButton;

    @Override
    protected View createContentView(View view) {
        setupWindow();
        View root = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_fragment_find_guest"), null);
        // This fills the @ViewMapping fields from root; the header, inputs and button used below
        // are null until it runs.
        ViewInjector.inject(this, root);
        headerView.setTitleText(ResourceUtils.getString(activity, "ea_lib_find_guest_title"));
        headerView.setLeftVisibility(View.VISIBLE);
        // Only the back arrow is wired; the close action does nothing on this page.
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
            }

            @Override
            public void clickNavBack() {
                goBack();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported on every tap, before the inputs are checked, so empty
                // submissions are counted too.
                DfgaReporter.reportClickRecoveryGuestButton(activity);
                // Because the inputs are trimmed, a field holding only spaces counts as empty in
                // recoverGuest.
                recoverGuest(playerIdInput.getText().toString().trim(), codeInput.getText().toString().trim());
            }
        });
        return root;
    }

    private void recoverGuest(final String playerId, final String code) {
        // If either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(code)) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_find_guest_empty_text"));
            return;
        }
        ApiRequests.verifyPlayerCode(activity, playerId, code).subscribe(new BaseCommonLoginObserver(activity) {
            @Override
            protected void handleLoginSuccess(CommonLoginBean bean) {
                // The base success handling runs before the account name is set and the player
                // login starts.
                super.handleLoginSuccess(bean);
                UserSession.getInstance().setAccountName("ge");
                // The code just proved is the recovered guest's current recover code.
                AppPreferences.setRecoverCode(activity, code);
                // The player id the user typed, not one taken from bean, picks which player logs
                // in.
                loginPlayer(bean, playerId);
            }

            @Override
            protected String setTag() {
                return FragmentFindGuest.this.toString();
            }
        });
    }

    private void loginPlayer(CommonLoginBean bean, String playerId) {
        // This reuses the login id, type and token that verifyPlayerCode just returned.
        ApiRequests.loginPlayer(activity, bean.getLoginId(), bean.getLoginType(), playerId, bean.getToken(), "user")
                .subscribe(new BasePlayerLoginObserver(activity) {
                    @Override
                    protected void handleLoginResult(PlayerLoginResultBean result) {
                        super.handleLoginResult(result);
                        // LoginHelper receives the result after the base handling; closing the
                        // activity then ends the recovery flow.
                        LoginHelper.onLoginResult(result);
                        activity.finish();
                    }

                    @Override
                    protected String setTag() {
                        return FragmentFindGuest.this.toString();
                    }
                });
    }
}
