/*
 * Bind page for the current account. initData creates a presenter from the class name in the
 * arguments, falling back to the base UserBindPresenter. Each provider button calls the
 * presenter's bind with the activity and its login type. A successful bind notifies the static
 * listener and finishes the activity, while leaving through onBack notifies onBindCancel instead.
 * The listener is shared by every instance, so set it before the page opens and clear it
 * afterwards.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.Button;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.ThirdBean;
import com.tortatix.easdk_lib.ui.presenter.UserBindPresenter;
import com.tortatix.oversea.login.LoginType;

/**
 * Offers Google and Facebook for binding to the current account (a type already bound is hidden).
 * The presenter named by the "presenter_clazz_name" argument does the bind.
 */
public class FragmentUserBind extends BaseFragment {

    public interface UserBindListener {
        void onBindSuccess();

        void onBindCancel();
    }

    /**
     * Because the field is static, it outlives the page and holds whatever was set last. Each use
     * first copies it into a local, so a clearListener call between the null check and the call
     * cannot null it.
     */
    private static UserBindListener listener;

    @ViewMapping(str_ID = "ea_lib_user_bind_header", type = "id")
    private SdkHeadTitleView headerView;
    @ViewMapping(str_ID = "ea_lib_user_bind_google", type = "id")
    private Button googleButton;
    @ViewMapping(str_ID = "ea_lib_user_bind_facebook", type = "id")
    private Button facebookButton;

    private UserBindPresenter presenter;

    public static void setListener(UserBindListener l) {
        listener = l;
    }

    public static void clearListener() {
        listener = null;
    }

    @Override
    protected void initData() {
        try {
            // The class needs a public no-argument constructor. A missing argument, an unknown
            // class, or a class that is not a UserBindPresenter all end in the catch.
            presenter = (UserBindPresenter) Class.forName(getArguments().getString("presenter_clazz_name")).newInstance();
        } catch (Exception e) {
            Logger.error("FragmentUserBind--- presenter error : " + e.getMessage());
            // The fallback keeps presenter non-null, so the button handlers never check it.
            presenter = new UserBindPresenter();
        }
    }

    @Override
    protected View createContentView(View view) {
        View root = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_fragment_user_bind"), null);
        ViewInjector.inject(this, root);
        DfgaReporter.reportShowBindView(activity);
        headerView.setTitleText(ResourceUtils.getString(activity, "ea_lib_account_bind_text"));
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
            }

            @Override
            public void clickNavBack() {
                goBack();
            }
        });
        // This hides the button of each provider already bound. If the bean or its thirds list is
        // null, both buttons stay visible.
        CommonLoginBean bean = UserSession.getInstance().getLoginBean();
        if (bean != null && bean.getThirds() != null) {
            for (ThirdBean third : bean.getThirds()) {
                // Only the types "google" and "fb" hide a button; any other third type changes
                // nothing.
                if ("google".equals(third.getThirdType())) {
                    googleButton.setVisibility(View.GONE);
                } else if ("fb".equals(third.getThirdType())) {
                    facebookButton.setVisibility(View.GONE);
                }
            }
        }
        // Listeners are set even on hidden buttons, but a GONE button cannot be tapped.
        setupButton(googleButton, LoginType.Google);
        setupButton(facebookButton, LoginType.FB);
        return root;
    }

    private void setupButton(Button button, final LoginType type) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bind(activity, type, new UserBindPresenter.BindView() {
                    @Override
                    public void onBound() {
                        UserBindListener l = listener;
                        if (l != null) {
                            l.onBindSuccess();
                        }
                        // The activity closes after the success callback returns, whatever the
                        // listener did.
                        activity.finish();
                    }
                });
            }
        });
    }

    /** Every way back out of the page counts as a cancelled bind. */
    @Override
    public void onBack() {
        // onBindCancel runs before the base back handling.
        UserBindListener l = listener;
        if (l != null) {
            l.onBindCancel();
        }
        super.onBack();
    }
}
