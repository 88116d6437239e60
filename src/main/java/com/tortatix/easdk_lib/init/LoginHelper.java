/*
 * Runs the SDK's startup login chain and the bookkeeping after a successful login. loadLoginCache
 * decrypts the cached login bean with the device UUID and passes it to getTokenAndLogin. That
 * method uses the cached token or requests one through device login, and loginWithToken then
 * fetches the device state. startLogin chooses between the legal-terms flow and handleDeviceState.
 * handleDeviceState and comparePlayer match the server's player id against the cached bean, then
 * either log the player in with its token or open the login activity, recording the reason in the
 * static currentState. onLoginResult stores the result, reports analytics, rewrites the cache,
 * sets the auto-login flag and syncs the list of already-reported events with the server.
 */
package com.tortatix.easdk_lib.init;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.BackgroundTask;
import com.tortatix.easdk_base.utils.CryptoUtils;
import com.tortatix.easdk_base.utils.DialogUtils;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.StringUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer.BackgroundObserver;
import com.tortatix.easdk_lib.observer.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.observer.PrivacyStateObserver;
import com.tortatix.easdk_lib.observer2.BgObserver;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.app.FileCache;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.DeviceStateBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.UserEventGetBean;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.utils.DeviceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登陆的帮助类
 */

public final class LoginHelper {

    /**
     * Records why the login activity was opened and is exposed through getLoginState. It is init
     * when the server returned no device state or player id, error when the cache lacks the
     * server's player, and login when no auto-login record exists or the token login failed.
     */
    private static LoginState currentState;

    static {
        currentState = LoginState.init;
    }

    public static LoginState getLoginState() {
        return currentState;
    }

    static void loadLoginCache(Context context) {
        // The loading dialog is dismissed in both callbacks before the flow continues, so it never
        // outlives the cache read.
        Dialog wait = DialogUtils.showLoading(context);
        FileCache.loadLoginData(context, String.class, new BackgroundTask.Callback<String>() {
            @Override
            public void onResult(String base64) {
                DialogUtils.dismiss(wait);
                // The key is the device UUID, the same one updateLoginCache encrypts with, so a
                // cache written on this device can be read back. A resulting null bean falls
                // through to device login in getTokenAndLogin.
                String decryptJson = CryptoUtils.decrypt(base64, DeviceInfo.getOrCreateUuid(context));
                Logger.debug("-LoginHelper- read cache success");
                CommonLoginBean data = JsonUtils.fromJson(decryptJson, CommonLoginBean.class);
                getTokenAndLogin(context, data);
            }

            @Override
            public void onFailure(Throwable result) {
                DialogUtils.dismiss(wait);
                Logger.debug("-LoginHelper-read cache fail, error = " + result.getMessage());
                // A failed read is treated exactly like an absent cache: the token is requested
                // from the server instead.
                getTokenAndLogin(context, null);
            }
        });
    }

    /**
     * With auto-login it goes straight to device-state handling. Otherwise a stored privacy flag
     * decides: true shows the legal terms, false handles the device state and also calls
     * readPrivacy. No stored flag shows the legal terms.
     */
    public static void startLogin(Context context, DeviceStateBean data, CommonLoginBean cacheData) {
        if (UserSession.getInstance().isAutoLogin()) {
            handleDeviceState(context, data, cacheData);
        } else {
            boolean hasRecord = AppPreferences.hasShowPrivacyFlag(context);
            if (hasRecord) {
                boolean shouldShow = AppPreferences.getShowPrivacyFlag(context);
                if (shouldShow) { // 服务器让显示
                    showLegalTerms(context, data, cacheData);
                } else { // 服务器不让显示
                    handleDeviceState(context, data, cacheData);
                    // 数字隐私-设备状态信息
                    checkDeviceState();
                }
                // The flag is cleared after one use. On the next start without auto-login there is
                // no record, so the legal terms are shown again unless the flag has been stored
                // anew.
                AppPreferences.clearShowPrivacyFlag(context);
            } else {
                showLegalTerms(context, data, cacheData);
            }
        }
    }

    /**
     * 上报玩家在线时长
     * @param context context
     * @param pushToken 推送token
     * @param serverId 区服别名/ID
     * @param serverName 服务器名称
     * @param roleId  玩家ID
     * @param roleName 玩家昵称
     * @param level 上报玩家等级
     * @param vip vip等级
     */
    public static void uploadPlayTime(Context context, String pushToken, String serverId, String serverName,
                                      String roleId, String roleName, String level, String vip) {
        // The session must already hold a login bean and a player login result, because both
        // getters are dereferenced directly.
        String loginType = UserSession.getInstance().getLoginBean().getLoginType();
        String playerId = UserSession.getInstance().getPlayerLoginResult().getPlayerId();
        String playerToken = UserSession.getInstance().getPlayerLoginResult().getToken();

        String deviceId = DeviceInfo.getDeviceIdentifier(context);

        String logoutTime = AppPreferences.getFinishTime(context);
        String loginTime = AppPreferences.getBeginTime(context);

        // Both times are millisecond strings from preferences and are parsed with Long.parseLong,
        // so a non-numeric value throws. If either is empty, or finish is not after begin (for
        // example begin 2000 and finish 1500), both are sent as empty strings.
        if (!StringUtils.isEmpty(logoutTime) && !StringUtils.isEmpty(loginTime)) {
            if (Long.parseLong(logoutTime) <= Long.parseLong(loginTime)) {
                Logger.error("-LoginHelper-finishTime " + logoutTime + " less than beginTime " + loginTime);
                logoutTime = "";
                loginTime = "";
            }
        } else {
            Logger.error("-LoginHelper-finishTime or beginTime is null or empty.");
            logoutTime = "";
            loginTime = "";
        }

        ApiRequests.reportRoleLog(context, loginType, deviceId, playerId, playerToken, pushToken, serverId, serverName,
                roleId, roleName, loginTime, logoutTime, level, vip
                ).subscribe(new BackgroundObserver(context) {
            @Override
            protected void onSuccess(Object data) {
                super.onSuccess(data);
                // Only a successful report restarts the begin time at the current moment, so the
                // next report measures from here. The finish time is left as stored.
                AppPreferences.setBeginTime(context, "" + System.currentTimeMillis());
            }

        });
    }

    public static void saveLoginFlag(Context context, boolean isAutoLogin) {
        AppPreferences.setAutoLoginFlag(context, isAutoLogin);
    }

    /**
     * Serializes the bean to JSON, encrypts it with the device UUID and writes it to the file
     * cache. A null bean is only logged, and the existing cache stays as it was.
     */
    public static void updateLoginCache(CommonLoginBean data) {
        if (data == null) {
            Logger.error("-LoginHelper- updateLoginCache error : data = null or playerId = null");
            return;
        }

        String originJson = JsonUtils.toJson(data);
        Logger.debug("-LoginHelper- save cache data for login");
        String encryptJson = CryptoUtils.encrypt(originJson, DeviceInfo.getOrCreateUuid(AppContext.get()));

        FileCache.saveLoginData(AppContext.get(), encryptJson);
    }

    /**
     * The result goes into the session first, so code reading it during the callbacks sees the new
     * player. The cached bean comes from the session, where comparePlayer stored it, and the
     * auto-login flag set here makes hasLoginRecord true on the next start.
     */
    public static void onLoginResult(PlayerLoginResultBean data) {
        UserSession.getInstance().setPlayerLoginResult(data);
        AdEventReporter.reportLogin(AppContext.get(), data.getPlayerId());
        DfgaReporter.reportLoginSdk(AppContext.get(), data.getPlayerId());
        updateLoginCache(UserSession.getInstance().getLoginBean());
        LoginHelper.saveLoginFlag(AppContext.get(), true);
        if (UserSession.getInstance().getLoginCallback() != null) {
            UserSession.getInstance().getLoginCallback().onLoginSuccess(data.getPlayerId(), data.getToken());
        }
        // 检查用户已触发过的事件
        readLoggedEvents(data.getPlayerId(), data.getToken());
    }

    /**
     * Events without a name are dropped. A named event goes to the analytics reporter and, only
     * when an ad event tracker is registered, also to that tracker. The tracker gets a shallow
     * HashMap copy of the value, or an empty map when the value is null.
     */
    private static void reportUnLoggedEvent(UserEventGetBean.UnLoggedEvent data) {
        if (TextUtils.isEmpty(data.getEventName())) {
            return;
        }

        DfgaReporter.reportEvent(AppContext.get(), data.getEventName(), data.getEventValue());
        // 同时上报广告统计
        if (AdStatisticsManager.getInstance().getEventTracker() != null) {
            HashMap eventValue;
            if (data.getEventValue() == null) {
                eventValue = new HashMap<>();
            } else {
                eventValue = new HashMap<>(data.getEventValue());
            }
            AdStatisticsManager.getInstance().getEventTracker().trackEvent(data.getEventName(), eventValue);
        }
    }

    /**
     * Loads the names of events already reported on this device. If the cache read fails, an empty
     * list is sent to the server instead, so the request still goes out.
     */
    private static void readLoggedEvents(final String playerId, final String playerToken) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        FileCache.loadEventLogged(AppContext.get(), type, new BackgroundTask.Callback<List<String>>() {

            @Override
            public void onResult(List<String> result) {
                fetchUserEvents(result, playerId, playerToken);
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.error("-LoginHelper-readLoggedEvent cache fail : " + error.getMessage());
                fetchUserEvents(new ArrayList<String>(0), playerId, playerToken);
            }
        });
    }

    /**
     * The flag is cleared before the session data, so the next comparePlayer finds no login record
     * and opens the login activity with state login instead of logging in silently.
     */
    public static void logout() {
        saveLoginFlag(AppContext.get(), false);
        UserSession.getInstance().clearLoginData();
        if (UserSession.getInstance().getLogoutCallback() != null) {
            UserSession.getInstance().getLogoutCallback().onLogoutSuccess();
        }
    }

    private static void getTokenAndLogin(Context context, CommonLoginBean data) {
        // have launch cache data
        if (data != null && !TextUtils.isEmpty(data.getToken())) {
            loginWithToken(context, data.getToken(), data);
        } else {
            // request token
            ApiRequests.deviceLogin(context).subscribe(new BgObserver() {

                @Override
                protected void onError(int code, String msg) {
                    Logger.error("-LoginHelper-getToken error, code = " + code + " errorMsg = " + msg);
                    // A failed token request restarts the flow with no device state or cache,
                    // which ends at the login activity, after the legal terms when they apply.
                    LoginHelper.startLogin(context, null, null);
                }

                protected void handleToken(CommonLoginBean cacheData) {
                    if (!TextUtils.isEmpty(cacheData.getToken())) {
                        loginWithToken(context, cacheData.getToken(), cacheData);
                    } else {
                        Logger.debug("-BgObserver-getToken success, but token is empty");
                        LoginHelper.startLogin(context, null, null);
                    }
                }

                @Override
                protected void onSuccess(Object data) {
                    handleToken((CommonLoginBean) data);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }
            });
        }
    }

    private static void loginWithToken(Context context, String token, CommonLoginBean cacheData) {
        ApiRequests.getDeviceState(context, token, new UiObserver(context) {

            protected void onDeviceState(final DeviceStateBean data) {
                LoginHelper.startLogin(context, data, cacheData);
            }

            @Override
            protected void onSuccess(Object data) {
                onDeviceState((DeviceStateBean) data);
            }

            @Override
            protected void onError(int error, String message) {
                // UiObserver also passes -1 for a null result, a missing message and an unknown
                // message type, so those cases show the network-error toast as well. For "alert"
                // responses this method runs only after the user taps OK.
                if (error == -1) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
                }
                DfgaReporter.reportLoginFail(context, "", error + " : " + message);
                IEASdkAPICallback.ISdkLoginCallback loginCallback = UserSession.getInstance().getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onLoginFail();
                }
                // After failure is reported and the login callback is told, the flow still
                // restarts without data and reaches the login activity.
                LoginHelper.startLogin(context, null, null);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }
        });
    }

    /** 上报ThirdPay事件 */
    private static void reportPayEvent(UserEventGetBean.UnLoggedEvent data) {
        // The pay fields come from their own getters, but the event is skipped when its value map
        // is null. It is reported with the literal source "thirdPay".
        if (data.getEventValue() == null) {
            return;
        }

        AdEventReporter.reportPay(AppContext.get(), data.getPlayerId(), data.getRoleId(), data.getServerId(), data.getMoney(),
                data.getCurrency(), data.getProductId(), "thirdPay");
    }

    /**
     * Reports each unlogged event the server returned and appends every non-pay name to the
     * caller's list, which is mutated. It then saves a copy trimmed to the newest 10 names by
     * dropping from the front. For example, 8 stored plus 5 new gives 13, so the first 3 are
     * removed. Duplicates are not filtered, and the file is not rewritten when the server returns
     * no events.
     */
    private static void mergeUnLoggedEvents(List<String> loggedEvents, UserEventGetBean data) {
        List<UserEventGetBean.UnLoggedEvent> unloggedEvents = data.getEventsUnLogged();
        if (unloggedEvents == null || unloggedEvents.isEmpty()) {
            return;
        }

        // 上报接口返回的未触发事件，并更新本地数据
        for (UserEventGetBean.UnLoggedEvent item : unloggedEvents) {
            if (item == null || TextUtils.isEmpty(item.getEventName())) {
                continue;
            }

            // The match ignores case. Pay events are reported but never added to the logged list.
            if ("thirdpay".equalsIgnoreCase(item.getEventName())) {
                reportPayEvent(item);
            } else {
                reportUnLoggedEvent(item);
                loggedEvents.add(item.getEventName());
            }
        }

        List<String> updateEvents = new ArrayList<>(loggedEvents);
        if (updateEvents.size() > 10) {
            int removeCount = updateEvents.size() - 10;
            // 先写入的先删除
            for (int i = 0; i < removeCount; i++) {
                String removed = updateEvents.remove(0);
                Logger.debug("-LoginHelper-removed eventName = " + (removed == null ? "" : removed));
            }
        }

        FileCache.saveEventLogged(AppContext.get(), updateEvents);
    }


    /**
     * The logged names are sent as a JSON array. An error is only logged, with no retry, and the
     * local event cache stays unchanged.
     */
    private static void fetchUserEvents(final List<String> loggedEvents, final String playerId, final String playerToken) {
        // 将已触发的事件以json格式发给服务器，服务器返回未触发的事件
        String loggedJson = JsonUtils.toJson(loggedEvents);
        Logger.debug("-LoginHelper-loggedJson = " + loggedJson);

        ApiRequests.getUserEvents(AppContext.get(), playerId, playerToken, loggedJson)
                .subscribe(new BgObserver() {
                    @Override
                    protected void onError(int code, String msg) {
                        Logger.error("-LoginHelper-getUserEvent error code : " + code + " msg : " + msg);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        onUserEvents((UserEventGetBean) data);
                    }

                    protected void onUserEvents(UserEventGetBean userEvents) {
                        mergeUnLoggedEvents(loggedEvents, userEvents);
                    }

                    @Override
                    protected String setTag() {
                        return AppContext.get().toString();
                    }
                });
    }

    private static void checkDeviceState() {
        // The response is handled only by the default BackgroundObserver; nothing in this flow
        // waits for it.
        ApiRequests.readPrivacy(AppContext.get(), new BackgroundObserver(AppContext.get()));
    }

    private static void startLoginActivity(Context context) {
        context.startActivity(ActivityLogin.createIntent(context, FragmentStartLogin.class));
    }

    /**
     * Without device state or a player id from the server there is nothing to compare against, so
     * the login activity opens with state init.
     */
    private static void handleDeviceState(Context context, DeviceStateBean data, CommonLoginBean loginBean) {
        if (data == null) {
            currentState = LoginState.init;
            startLoginActivity(context);
            return;
        }
        final String playerId = data.getPlayerId();
        if (TextUtils.isEmpty(playerId)) {
            currentState = LoginState.init;
            startLoginActivity(context);
            Logger.debug("-LoginHelper- startLogin server playerId isEmpty");
            return;
        }
        comparePlayer(context, playerId, loginBean);
    }

    /**
     * The cached bean must contain the server's player id, otherwise the login activity opens with
     * state error. On a match the bean is marked with that player and put into the session before
     * loginPlayer, because onLoginResult later caches the session's bean.
     */
    private static void comparePlayer(Context context, String playerId, CommonLoginBean loginBean) {
        if (loginBean == null) {
            currentState = LoginState.error;
            startLoginActivity(context);
            Logger.debug("-LoginHelper- comparePlayer read cache data = null, sdk6.0 cannot go here");
            return;
        }
        if (loginBean.getPlayerById(playerId) == null)
        {
            currentState = LoginState.error;
            startLoginActivity(context);
            Logger.debug("-LoginHelper- getPlayerById return null");
            return;
        }

        loginBean.setLastLoginPlayerId(playerId);
        UserSession.getInstance().setLoginBean(loginBean);
        // The stored auto-login flag (set by onLoginResult, cleared by logout) chooses a silent
        // token login or the login activity with state login.
        if (hasLoginRecord(context)) {
            loginPlayer(context, playerId, loginBean);
        } else {
            currentState = LoginState.login;
            startLoginActivity(context);
        }
    }

    /**
     * The terms callback is stored in the session. When its onAction fires, handleDeviceState
     * resumes with the same device state and cached bean. The privacy-status request is then
     * handled by PrivacyStateObserver.
     */
    private static void showLegalTerms(final Context context, final DeviceStateBean deviceStateBean, final CommonLoginBean commonLoginBean) {
        FragmentLegalTerms.LegalTermsListener termsCallback = new FragmentLegalTerms.LegalTermsListener() {
            @Override
            public void onAction() {
                handleDeviceState(context, deviceStateBean, commonLoginBean);
            }
        };
        UserSession.getInstance().setLegalTermsCallback(termsCallback);
        ApiRequests.getPrivacyStatus(context, new PrivacyStateObserver(context));
    }

    private static void loginPlayer(final Context context, String playerId, CommonLoginBean data) {
        // Logs in with the cached login id, login type and token, using the credential type
        // literal "token".
        ApiRequests.loginPlayer(context, data.getLoginId(), data.getLoginType(), playerId,
                data.getToken(), "token")
                .subscribe(new BasePlayerLoginObserver(context) {

                    @Override
                    protected void handleLoginResult(PlayerLoginResultBean data) {
                        // The base handling runs first; the helper then stores the result and
                        // continues the post-login steps.
                        super.handleLoginResult(data);
                        LoginHelper.onLoginResult(data);
                    }


                    @Override
                    protected void onSuccess(PlayerLoginResultBean data) {
                        handleLoginResult(data);
                    }

                    @Override
                    protected void onError(int error, String message) {
                        // After the base error handling, a failed silent login falls back to the
                        // login activity with state login.
                        super.onError(error, message);
                        currentState = LoginState.login;
                        startLoginActivity(context);
                    }

                    @Override
                    protected String setTag() {
                        return context.toString();
                    }
                });
    }

    private static boolean hasLoginRecord(Context context) {
        return AppPreferences.getAutoLoginFlag(context);
    }

    /**
     * init is also the initial value set in the static block.
     */
    public enum LoginState {init, login, error}
}
