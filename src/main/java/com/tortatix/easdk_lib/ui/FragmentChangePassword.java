/*
 * Lets the signed-in user change their password from the old one to a new one, with a confirmation
 * entry. initData caches the login bean from UserSession, createContentView inflates and injects
 * the views, and initView wires the header's back action and the confirm button. submitChange
 * validates all three fields locally, then calls ApiRequests.updatePassword with ids and a token
 * taken from the session. It reports the outcome and closes the fragment on success.
 */
package com.tortatix.easdk_lib.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;

import java.util.regex.Pattern;

public class FragmentChangePassword extends BaseFragment {
    /**
     * Assigned only in initData; submitChange uses this value rather than reading the session
     * again.
     */
    private CommonLoginBean commonLoginBean;
    @ViewMapping(str_ID = "ea_change_password_ensure", type = "id")
    private Button ensureButton;
    @ViewMapping(str_ID = "ea_new_password_confirm", type = "id")
    private EditText confirmPasswordInput;
    @ViewMapping(str_ID = "ea_change_password_header", type = "id")
    private SdkHeadTitleView headerView;
    @ViewMapping(str_ID = "ea_new_password", type = "id")
    private EditText newPasswordInput;
    @ViewMapping(str_ID = "ea_old_password", type = "id")
    private EditText oldPasswordInput;
    private RelativeLayout rootLayout;

    @Override
    protected void initData() {
        this.commonLoginBean = UserSession.getInstance().getLoginBean();
    }

    @Override
    protected View createContentView(View view) {
        setupWindow();
        this.rootLayout = (RelativeLayout) this.activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(this.activity, "ea_fragment_change_password_view"), null);
        // An empty listener still makes the root clickable, so taps on blank areas are consumed
        // instead of reaching views underneath.
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The fields are filled here, before initView touches headerView and ensureButton.
        ViewInjector.inject(this, this.rootLayout);
        initView();
        return this.rootLayout;
    }

    private void initView() {
        DfgaReporter.reportShowChangePasswordView(this.activity);
        this.headerView.setTitleText(ResourceUtils.getString(this.activity, "ea_lib_set_password_title"));
        this.headerView.setLeftVisibility(View.VISIBLE);
        this.headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            @Override
            public void clickNavClose() {
            }
        });
        this.ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChange();
            }
        });
    }

    private void submitChange() {
        String oldPassword = this.oldPasswordInput.getText().toString().trim();
        String newPassword = this.newPasswordInput.getText().toString().trim();
        String confirmPassword = this.confirmPasswordInput.getText().toString().trim();
        // The old password is checked first and the || short-circuits, so at most one error toast
        // shows. The confirmation is compared only after both checks pass.
        if (!isValidPassword(oldPassword) || !isValidPassword(newPassword)) {
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastManager.getInstance(this.activity).makeCommonToast(ResourceUtils.getString(this.activity, "ea_lib_password_new_not_consistent_text"));
            return;
        }
        PlayerLoginResultBean loginResult = UserSession.getInstance().getPlayerLoginResult();
        // With no cached login bean or no player login result, the submit ends silently, with no
        // request and no toast.
        if (!(this.commonLoginBean == null || loginResult == null)) {
            // The arguments go in this order: login id, new password, old password, player id,
            // token. Swapping the two passwords would still compile.
            ApiRequests.updatePassword(this.activity, this.commonLoginBean.getLoginId(), newPassword, oldPassword, loginResult.getPlayerId(), loginResult.getToken(), new UiObserver<Object>(this.activity) {
                @Override
                protected String setTag() {
                    return FragmentChangePassword.this.toString();
                }

                @Override
                protected void onError(int code, String message) {
                    // Every failure is reported as "failed", but only code -1 gets the
                    // network-error toast.
                    if (code == -1) {
                        ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_change_password_net_error_text"));
                    }
                    DfgaReporter.reportClickConfirmButtonOnChangePasswordView(FragmentChangePassword.this.activity, "failed");
                }

                @Override
                protected void onSuccess(Object o) {
                    DfgaReporter.reportClickConfirmButtonOnChangePasswordView(FragmentChangePassword.this.activity, "success");
                    ToastManager.getInstance(FragmentChangePassword.this.activity).makeCommonToast(ResourceUtils.getString(FragmentChangePassword.this.activity, "ea_lib_change_pass_succeed_text"));
                    FragmentChangePassword.this.closeFragment();
                }
            });
        }
    }

    private boolean isValidPassword(String password) {
        // Accepts 5 to 16 letters or digits after trimming: "pass1" passes, "pass_1" fails the
        // pattern and "abc" fails on length. Any failure shows the password-error toast.
        if (!TextUtils.isEmpty(password) && password.length() >= 5 && password.length() <= 16 && isAlphanumeric(password)) {
            return true;
        }
        ToastManager.getInstance(this.activity).makeCommonToast(ResourceUtils.getString(this.activity, "ea_lib_password_error_text"));
        return false;
    }

    private boolean isAlphanumeric(String password) {
        // matches() tests the whole string, so a single non-alphanumeric character anywhere
        // rejects it; the pattern is compiled again on each call.
        return Pattern.compile("[0-9a-zA-Z]*").matcher(password).matches();
    }
}
