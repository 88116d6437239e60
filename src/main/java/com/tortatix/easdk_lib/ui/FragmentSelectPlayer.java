/*
 * Shows a screen listing the players attached to the current login and logs in with the one the
 * user taps. initData takes the login bean from the UserSession singleton. createContentView
 * inflates the layout, binds the annotated fields and then builds one LoginCareerView per player
 * in initViews. A tap passes the card's index back, which picks the player id for loginWithPlayer.
 * Its observer hands a successful result to LoginHelper and closes the hosting activity.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.init.LoginHelper;
import com.tortatix.easdk_lib.ui.view.LoginCareerView;

import java.util.List;

public class FragmentSelectPlayer extends BaseFragment {
    /**
     * Holds the session's login data read in initData; initViews and every player click read it,
     * and a null value leaves the player list empty.
     */
    private CommonLoginBean loginBean;
    private RelativeLayout rootView;

    @ViewMapping(str_ID = "ea_select_header_view", type = "id")
    private SdkHeadTitleView headerView;

    @ViewMapping(str_ID = "ea_select_player_layout", type = "id")
    private LinearLayout playerLayout;

    @Override
    protected void initData() {
        loginBean = UserSession.getInstance().getLoginBean();
    }

    @Override
    protected View createContentView(View view) {
        setupWindow();
        rootView = (RelativeLayout) activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_select_player_view"), null);
        // Binds the @ViewMapping fields to views inside the inflated layout
        ViewInjector.inject(this, rootView);
        initViews();

        return rootView;
    }

    /**
     * Sends the account id, login type and token from the bean together with the chosen player id
     * and the fixed "user" argument.
     */
    private void loginWithPlayer(CommonLoginBean loginBean, String playerId) {
        ApiRequests.loginPlayer(activity, loginBean.getLoginId(), loginBean.getLoginType(), playerId, loginBean.getToken(), "user")
                .subscribe(new BasePlayerLoginObserver(activity) {
                    @Override
                    protected void onSuccess(PlayerLoginResultBean resultBean) {
                        handleLoginResult(resultBean);
                    }

                    @Override
                    protected void handleLoginResult(PlayerLoginResultBean bean) {
                        super.handleLoginResult(bean);
                        LoginHelper.onLoginResult(bean);
                        FragmentSelectPlayer.this.activity.finish();
                    }

                    @Override
                    protected String setTag() {
                        // Uses the enclosing fragment's toString as the tag rather than the
                        // observer's own.
                        return FragmentSelectPlayer.this.toString();
                    }
                });
    }

    private void initViews() {
        headerView.setTitleText(ResourceUtils.getString(activity, "ea_lib_select_player_hint_text"));
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            // Close taps do nothing here; only the back arrow, made visible above, navigates.
            @Override
            public void clickNavClose() {

            }
        });
        // Clearing first keeps cards from piling up if initViews runs again on the same layout.
        playerLayout.removeAllViews();
        if (loginBean != null && loginBean.getPlayerList().size() > 0) {
            final List<PlayerBean> players = loginBean.getPlayerList();
            for (int i = 0; i < players.size(); i++) {
                LoginCareerView careerView = new LoginCareerView(activity);
                careerView.setOnClickItemListener(new LoginCareerView.OnClickItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position is the index given to setData below, so for the third card, set
                        // with index 2, a tap logs in with players.get(2).
                        loginWithPlayer(loginBean, players.get(position).getPlayerId());
                    }
                });
                careerView.setData(players.get(i), i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) careerView.getLayoutParams();
                // A freshly built view may have no layout params yet, so wrap_content params are
                // created in that case.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Only cards after the first get a left margin, in raw pixels, so three players
                // give two 100-pixel gaps and no leading gap.
                if (i != 0) {
                    params.leftMargin = 100;
                }
                careerView.setLayoutParams(params);
                playerLayout.addView(careerView);
            }
        }
    }
}
