/*
 * Shows the logged-in account: its avatar, name, game id, an icon for the login type, the linked
 * "google" and "fb" names, and a horizontal list of the account's players. createContentView
 * inflates the layout, fills the annotated view fields with ViewInjector, then runs initPage.
 * initPage reports the page view, sets up the header and binds data read from the UserSession
 * singleton. Data is bound once when the view is created; onResume only calls super and refreshes
 * nothing.
 */
package com.tortatix.easdk_lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ColorUtils;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.adapter.AccountCareerAdapter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.ThirdBean;

import java.util.Locale;

public class FragmentAccountInfo extends BaseFragment {
    /**
     * Each annotated field is null until ViewInjector.inject runs in createContentView and looks
     * up the view by the resource id named in str_ID.
     */
    @ViewMapping(str_ID = "ea_account_avatar", type = "id")
    private ImageView avatarView;
    @ViewMapping(str_ID = "ea_career_recycle", type = "id")
    private RecyclerView careerRecycler;
    @ViewMapping(str_ID = "ea_account_fb_name", type = "id")
    private TextView fbNameView;
    @ViewMapping(str_ID = "ea_account_google_name", type = "id")
    private TextView googleNameView;
    @ViewMapping(str_ID = "ea_account_management_header", type = "id")
    private SdkHeadTitleView headerView;
    @ViewMapping(str_ID = "ea_account_line_fb", type = "id")
    private ImageView lineFbIcon;
    @ViewMapping(str_ID = "ea_account_line_google", type = "id")
    private ImageView lineGoogleIcon;
    @ViewMapping(str_ID = "ea_account_player_name", type = "id")
    private TextView playerNameView;
    @ViewMapping(str_ID = "ea_account_player_id", type = "id")
    private TextView playerIdView;
    @ViewMapping(str_ID = "ea_account_type", type = "id")
    private ImageView accountTypeView;

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView(View view) {
        // Inflated with a null parent, so the root is not attached here; it is handed back to
        // whatever called createContentView.
        ConstraintLayout rootView = (ConstraintLayout) this.activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(this.activity, "ea_fragment_account_info"), null);
        // Injection must come before initPage, because the header and binding code use the
        // injected fields.
        ViewInjector.inject(this, rootView);
        initPage();
        return rootView;
    }

    private void initPage() {
        DfgaReporter.reportShowAccountInfoView(this.activity);
        initHeader();
        bindAccountInfo();
    }

    private void bindAccountInfo() {
        // If either the current player or the login bean is missing, the method does nothing and
        // every view keeps its layout default.
        PlayerBean currentPlayer = UserSession.getInstance().getCurrentPlayer();
        CommonLoginBean commonLoginBean = UserSession.getInstance().getLoginBean();
        if (!(currentPlayer == null || commonLoginBean == null)) {
            // The same career drawable serves as the placeholder while loading and as the fallback
            // on error, and the image is cropped to a circle.
            Glide.with(this.activity).load(currentPlayer.getAvatar()).apply(RequestOptions.errorOf(ResourceUtils.getDrawableId(this.activity, "ea_account_career"))).apply(RequestOptions.placeholderOf(ResourceUtils.getDrawableId(this.activity, "ea_account_career"))).apply(RequestOptions.circleCropTransform()).into(this.avatarView);
            this.playerNameView.setText(currentPlayer.getUsername());
            String loginType = commonLoginBean.getLoginType();
            // typeIndex starts at 65535 so an unknown login type matches no branch, and the type
            // icon stays as in the layout. The hash cases only pre-filter; equals makes the real
            // match.
            char typeIndex = 65535;
            // The mapping is "ge" to the guest icon, "au" to the phone icon, "google" to the
            // google icon and "fb" to the fb icon. The numbers 0 to 3 only link this switch to the
            // if-chain below.
            switch (loginType.hashCode()) {
                case 3124:
                    if (loginType.equals("au")) {
                        typeIndex = 1;
                        break;
                    }
                    break;
                case 3260:
                    if (loginType.equals("fb")) {
                        typeIndex = 3;
                        break;
                    }
                    break;
                case 3294:
                    if (loginType.equals("ge")) {
                        typeIndex = 0;
                        break;
                    }
                    break;
                case -1240244679:
                    if (loginType.equals("google")) {
                        typeIndex = 2;
                        break;
                    }
                    break;
            }
            if (typeIndex == 0) {
                this.accountTypeView.setImageResource(ResourceUtils.getDrawableId(this.activity, "ea_account_big_guest"));
            } else if (typeIndex == 1) {
                this.accountTypeView.setImageResource(ResourceUtils.getDrawableId(this.activity, "ea_account_big_phone"));
            } else if (typeIndex == 2) {
                this.accountTypeView.setImageResource(ResourceUtils.getDrawableId(this.activity, "ea_account_big_google"));
            } else if (typeIndex == 3) {
                this.accountTypeView.setImageResource(ResourceUtils.getDrawableId(this.activity, "ea_account_big_fb"));
            }
            // Without a player login result, the id text falls back to the literal "ge". For
            // example, a result with player id "1234" shows the id label followed directly by
            // "1234", with no separator added.
            String gameId = UserSession.getInstance().getPlayerLoginResult() != null ? UserSession.getInstance().getPlayerLoginResult().getPlayerId() : "ge";
            this.playerIdView.setText(String.format(Locale.getDefault(), "%s%s", new Object[]{ResourceUtils.getString(this.activity, "ea_lib_account_game_id_text"), gameId}));
            // Only thirds of type "google" and "fb" change the screen. Each one sets the nickname
            // label plus the username, a highlight colour and the online icon. If the list holds
            // two entries of one type, the later one wins, and other types are skipped.
            if (commonLoginBean.getThirds() != null) {
                for (ThirdBean thirdBean : commonLoginBean.getThirds()) {
                    if (thirdBean.getThirdType().equals("google")) {
                        this.googleNameView.setText(String.format(Locale.getDefault(), "%s%s", new Object[]{ResourceUtils.getString(this.activity, "ea_lib_account_nickname"), thirdBean.getThirdUsername()}));
                        this.googleNameView.setTextColor(ColorUtils.getColor(this.activity, ResourceUtils.getColorId(this.activity, "ea_lib_recover_info_view_background")));
                        this.lineGoogleIcon.setImageResource(ResourceUtils.getDrawableId(this.activity, "ea_account_small_online"));
                    } else if (thirdBean.getThirdType().equals("fb")) {
                        this.fbNameView.setText(String.format(Locale.getDefault(), "%s%s", new Object[]{ResourceUtils.getString(this.activity, "ea_lib_account_nickname"), thirdBean.getThirdUsername()}));
                        this.fbNameView.setTextColor(ColorUtils.getColor(this.activity, ResourceUtils.getColorId(this.activity, "ea_lib_recover_info_view_background")));
                        this.lineFbIcon.setImageResource(ResourceUtils.getDrawableId(this.activity, "ea_account_small_online"));
                    }
                }
            }
            // Horizontal, not reversed.
            this.careerRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            // The adapter gets the login bean's player list as given; this class does no filtering
            // or sorting.
            AccountCareerAdapter careerAdapter = new AccountCareerAdapter(this.activity, commonLoginBean.getPlayerList());
            this.careerRecycler.setAdapter(careerAdapter);
        }
    }

    /**
     * Back closes this fragment; the close action is left empty.
     */
    private void initHeader() {
        this.headerView.setLeftVisibility(View.VISIBLE);
        this.headerView.setTitleText(ResourceUtils.getString(this.activity, "ea_lib_account_info"));
        this.headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                closeFragment();
            }

            @Override
            public void clickNavClose() {
            }
        });
    }

    /**
     * Both overrides only call super and add no state of their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
