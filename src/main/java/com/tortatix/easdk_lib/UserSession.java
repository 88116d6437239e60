/*
 * Holds process-wide SDK state in one eagerly created singleton: the login result, player, role
 * and version data, privacy state, configuration such as channel code and help page, and the
 * callbacks the host registers. Other code writes these through setters and reads them back; for
 * example, UserInfoBean builds its snapshot from it and startPay uses it to route a purchase.
 * Login counts as present only when both the login bean and the player login result are set, and
 * clearLoginData and resetSession drop that state.
 */
package com.tortatix.easdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_lib.bean.VersionDataBean;
import com.tortatix.easdk_lib.deeplink.EventCallback;
import com.tortatix.easdk_lib.pay.google.GooglePayManager;
import com.tortatix.easdk_lib.pay.official.ActivityPayWeb;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;
import com.tortatix.easdk_lib.utils.DeviceInfo;
import com.tortatix.easdk_lib.utils.XmlConfig;

/**
 * 封装用户操作过程中的登入信息及其他操作数据.
 */
public class UserSession {
    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * state.
     */
    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    private boolean inited;
    private EventCallback callbackListener;
    private CommonLoginBean loginBean;
    private PlayerLoginResultBean playerLoginResult;
    private RoleInfoBean roleInfo;
    private VersionDataBean versionData;
    private CommonLoginBean tempLoginBean;
    private IEASdkAPICallback.ISdkLoginCallback loginCallback;
    private IEASdkAPICallback.ISdkLogoutCallback logoutCallback;
    private FragmentLegalTerms.LegalTermsListener legalTermsCallback;
    private String channelCode;
    private String helpPageUrl;
    private boolean pullCurrencyKg;
    /**
     * The SDK is treated as enabled until setSdkEnabled(false) is called, while auto login starts
     * off.
     */
    private boolean sdkEnabled = true;
    private boolean autoLogin = false;
    private String accountName;
    private PrivacyStateBean privacyState;

    private String sessionKey;
    private int gameId;
    private boolean dialogShown;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    private UserSession() {
    }

    @SuppressWarnings("unused")
    public String getChannel(Context context) {
        // Google builds report a fixed channel string, and every other build takes the channel id
        // from DeviceInfo.
        if (XmlConfig.isGoogle(context)) {
            return "TW-GP";
        }
        return DeviceInfo.getChannelId(context);
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    @SuppressWarnings("unused")
    public void startPay(
            final Activity activity,
            final String productId, final String orderNumber,
            final String serverId, final String roleId,
            final String goodsType, final String price, final String gameInfoExtra,
            IEASdkAPICallback.ISdkPayCallback payCallback) {

        // Expects a completed login, because the login bean and the player login result are
        // dereferenced without a null check; this is the same pair that isLoggedIn tests.
        CommonLoginBean commonLoginBean = getLoginBean();
        String loginType = commonLoginBean.getLoginType();
        PlayerLoginResultBean resultBean = getPlayerLoginResult();

        // Google builds hand the purchase to GooglePayManager with the player token, price and
        // payCallback. Other builds open ActivityPayWeb with the order details as extras:
        // goodsType and loginType are passed there, but price, the token and payCallback are not.
        if (XmlConfig.isGoogle(activity)) {
            GooglePayManager.getInstance().pay(activity, resultBean.getPlayerId(), resultBean.getToken(),
                    productId, orderNumber, serverId, roleId, price, gameInfoExtra, payCallback);
        } else {
            Intent intent = new Intent(activity, ActivityPayWeb.class);
            intent.putExtra("playerId", resultBean.getPlayerId());
            intent.putExtra("productId", productId);
            intent.putExtra("orderNum", orderNumber);
            intent.putExtra("serverId", serverId);
            intent.putExtra("roleId", roleId);
            intent.putExtra("goodsType", goodsType);
            intent.putExtra("loginType", loginType);
            intent.putExtra("gameExtraInfo", gameInfoExtra);
            activity.startActivity(intent);
        }
    }

    public void setLoginCallback(IEASdkAPICallback.ISdkLoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setLogoutCallback(IEASdkAPICallback.ISdkLogoutCallback callback) {
        this.logoutCallback = callback;
    }

    public void setCallbackListener(EventCallback callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setLoginBean(CommonLoginBean loginBean) {
        // A replacement bean with an empty token inherits the stored bean's token, so the token
        // survives updates that omit it. For example, a stored token "abc" and a new bean with
        // token "" result in the new bean being stored with "abc". Nothing is inherited on the
        // first call, and once a bean is stored the argument must not be null.
        if (this.loginBean != null) {
            if (TextUtils.isEmpty(loginBean.getToken())) {
                loginBean.setToken(this.loginBean.getToken());
            }
        }
        this.loginBean = loginBean;
    }

    public void setPlayerLoginResult(PlayerLoginResultBean playerLoginResult) {
        this.playerLoginResult = playerLoginResult;
    }

    public void setPrivacyState(PrivacyStateBean privacyState) {
        this.privacyState = privacyState;
    }

    public void setRoleInfo(RoleInfoBean roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setVersionData(VersionDataBean versionData) {
        this.versionData = versionData;
    }

    public void setLegalTermsCallback(FragmentLegalTerms.LegalTermsListener listener) {
        this.legalTermsCallback = listener;
    }

    public void setSdkEnabled(boolean value) {
        this.sdkEnabled = value;
    }

    public void setTempLoginBean(CommonLoginBean tempLoginBean) {
        // Kept apart from loginBean and stored as given, without the token carry-over that
        // setLoginBean applies.
        this.tempLoginBean = tempLoginBean;
    }

    public void setHelpPageUrl(String helpPageUrl) {
        this.helpPageUrl = helpPageUrl;
    }

    public void setPullCurrencyKg(boolean pullCurrencyKg) {
        this.pullCurrencyKg = pullCurrencyKg;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public VersionDataBean getVersionData() {
        return versionData;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public CommonLoginBean getLoginBean() {
        return loginBean;
    }

    public void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }

    public PlayerBean getCurrentPlayer() {
        CommonLoginBean commonLoginBean = getLoginBean();
        PlayerLoginResultBean playerLoginResultBean = getPlayerLoginResult();

        // Returns null when either bean is missing, the player list is null, the result's player
        // id is empty, or no entry has an equal id; otherwise it returns the first match. For
        // example, a result id "7" against players "3" and "7" returns the second entry.
        if (null != commonLoginBean && null != playerLoginResultBean) {
            if (null == commonLoginBean.getPlayerList()) {
                return null;
            }
            if (TextUtils.isEmpty(playerLoginResultBean.getPlayerId())) {
                return null;
            }
            for (PlayerBean playerBean : commonLoginBean.getPlayerList()) {
                if (playerLoginResultBean.getPlayerId().equals(playerBean.getPlayerId())) {
                    return playerBean;
                }
            }
        }

        return null;
    }

    public PlayerLoginResultBean getPlayerLoginResult() {
        return playerLoginResult;
    }

    public RoleInfoBean getRoleInfo() {
        return roleInfo;
    }

    public IEASdkAPICallback.ISdkLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IEASdkAPICallback.ISdkLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public boolean isInited() {
        return inited;
    }

    public EventCallback getCallbackListener() {
        return callbackListener;
    }

    public FragmentLegalTerms.LegalTermsListener getLegalTermsCallback() {
        return legalTermsCallback;
    }

    public void notifyLegalTerms() {
        // Does nothing when no listener has been registered.
        if (null != legalTermsCallback) {
            legalTermsCallback.onAction();
        }
    }

    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public String getHelpPageUrl() {
        return helpPageUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public CommonLoginBean getTempLoginBean() {
        return tempLoginBean;
    }

    public int getGameId() {
        return gameId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Drops only the login bean, player result and role. Callbacks, the temp login bean and
     * configuration stay, so isLoggedIn turns false while listeners remain registered.
     */
    public void clearLoginData() {
        loginBean = null;
        playerLoginResult = null;
        roleInfo = null;
    }

    public void resetSession() {
        // Beyond clearLoginData, this clears the pending Google pay callback, reports the logout
        // to ad statistics, and nulls the login and logout callbacks, which must be set again
        // before they receive events.
        GooglePayManager.getInstance().clearPayCallback();

        AdStatisticsManager.getInstance().onLogout();
        clearLoginData();
        loginCallback = null;
        logoutCallback = null;
    }
    public boolean isLoggedIn() {
        // Needs both values, so a login bean without a player login result still counts as logged
        // out.
        return loginBean != null && playerLoginResult != null;
    }

    public boolean isDialogShown() {
        return dialogShown;
    }
}
