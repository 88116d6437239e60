/*
 * Asks the user to confirm, then creates a new guest account. When the current login type is "ge",
 * the confirm button stays disabled until the user types "OK"; for other types the input is hidden
 * and confirm is enabled at once. Confirm calls ApiRequests.createGuestAccount. On success the
 * login cache is updated, the first player's recovery code is saved and announced, the new login
 * is reported, the session is logged out and the activity finishes with result 10016. Cancel
 * reports the click and goes back.
 */
package com.tortatix.easdk_lib.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ColorUtils;
import com.tortatix.easdk_base.utils.FileSaver;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ToastUtil;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.init.LoginHelper;

public class FragmentCreateGuest extends BaseFragment {
    @ViewMapping(str_ID = "ea_create_ensure", type = "id")
    Button ensureButton;
    @ViewMapping(str_ID = "ea_create_cancel", type = "id")
    Button cancelButton;
    @ViewMapping(str_ID = "ea_create_input", type = "id")
    EditText inputEdit;
    @ViewMapping(str_ID = "ea_create_title", type = "id")
    TextView titleView;

    @Override
    protected void initData() {

    }

    @Override
    protected View createContentView(View view) {
        setupWindow();
        ConstraintLayout layout = (ConstraintLayout) activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(this.activity, "ea_fragment_create_hint"), null);
        // An empty listener makes the root clickable, so taps on blank space are consumed rather
        // than passed to views beneath.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ViewInjector.inject(this, layout);
        initView();
        return layout;
    }

    private void reportNewGuest(String playerId) {
        // Both reporters get the same player id; the ad event also gets the login type code for
        // "ge".
        AdEventReporter.reportNewLogin(activity, playerId, LoginChannelUtil.toLoginTypeCode("ge"));
        DfgaReporter.reportNewLogin(activity, playerId);
    }

    private void saveRecoverInfo(String playerId, String recoverCode) {
        // The recovery code goes both to preferences and to FileSaver together with the player id,
        // and then a toast tells the user.
        AppPreferences.setRecoverCode(activity, recoverCode);
        FileSaver.save(activity, playerId, recoverCode);
        ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_create_guest_recover_text"));
    }

    private void initView() {
        CommonLoginBean commonLoginBean = UserSession.getInstance().getLoginBean();
        // Without a login bean the page exits before any listener is set, so neither button does
        // anything.
        if (commonLoginBean == null) {
            Log.e("TAG", "commonLoginBean is null");
            exitPage();
            return;
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfgaReporter.reportClickCancelOnCreateGuestView(activity);
                goBack();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfgaReporter.reportClickCreateOnCreateGuestView(activity);
                createGuest();
            }
        });
        // The button starts unclickable so that a guest must type the confirmation first;
        // enableEnsure and disableEnsure keep clickability and styling in step.
        ensureButton.setClickable(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching trims and ignores case: " ok " enables the button, while "OK." or ""
                // disables it again, so deleting the text disables it once more.
                if ("OK".equalsIgnoreCase(s.toString().trim())) {
                    enableEnsure();
                } else {
                    disableEnsure();
                }
            }
        });
        // A null login type also falls to the else branch, because the literal is the receiver of
        // equals.
        if ("ge".equals(commonLoginBean.getLoginType())) {
            titleView.setText(ResourceUtils.getString(activity, "ea_lib_create_hint_guest"));
        } else {
            titleView.setText(ResourceUtils.getString(activity, "ea_lib_create_hint_other"));
            inputEdit.setVisibility(View.GONE);
            enableEnsure();
        }
    }

    private void createGuest() {
        ApiRequests.createGuestAccount(activity).subscribe(new UiObserver(activity) {
            @Override
            protected String setTag() {
                return FragmentCreateGuest.this.toString();
            }

            protected void handleResult(CommonLoginBean commonLoginBean) {
                // The ids are read from the returned bean's first player, so the response must
                // list at least one player. Logout runs only after the saving and reporting are
                // done.
                LoginHelper.updateLoginCache(commonLoginBean);
                saveRecoverInfo(commonLoginBean.getPlayerList().get(0).getPlayerId(), commonLoginBean.getPlayerList().get(0).getRecoverCode());
                reportNewGuest(commonLoginBean.getPlayerList().get(0).getPlayerId());
                LoginHelper.logout();
                // The result code is set before finishPage so that the calling activity receives
                // 10016.
                FragmentCreateGuest.this.activity.setResult(10016);
                FragmentCreateGuest.this.finishPage();
            }

            @Override
            protected void onError(int code, String message) {
                // Only code -1 shows the error toast; the button stays as it was, so the user can
                // try again.
                if (code == -1) {
                    ToastUtil.showShortToast(ResourceUtils.getString(FragmentCreateGuest.this.activity, "ea_lib_create_guest_error_text"));
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleResult((CommonLoginBean) o);
            }
        });
    }

    private void enableEnsure() {
        ensureButton.setClickable(true);
        ensureButton.setBackground(ColorUtils.getDrawable(activity, ResourceUtils.getDrawableId(activity, "ea_lib_red_selector")));
        ensureButton.setTextColor(ColorUtils.getColor(activity, ResourceUtils.getColorId(activity, "ea_lib_primary_white")));
    }

    private void disableEnsure() {
        ensureButton.setClickable(false);
        ensureButton.setBackground(ColorUtils.getDrawable(activity, ResourceUtils.getDrawableId(activity, "ea_lib_grey_stroke_bg")));
        ensureButton.setTextColor(ColorUtils.getColor(activity, ResourceUtils.getColorId(activity, "ea_lib_token_bg_color")));
    }
}
