/*
 * Implements the SDK's public API by checking preconditions and then handing each call to a
 * helper, manager or the shared UserSession singleton. Most entry points first pass a fast-click
 * guard, a ConfigChecker.checkInitialized check or a UserSession.isLoggedIn check, and return
 * silently or with a toast when one fails, without calling any callback. initEASdk validates
 * configuration, stores the game id and code on the session, then reads the device id off the main
 * thread and hands it to SdkInitHelper.continueInit. Calls for login, pay, push, role tracking and
 * archives read the player id and token that UserSession holds once a player is logged in.
 * Lifecycle hooks forward intents to deep-link and push-click handling, and onDestroy resets the
 * session.
 */
package com.tortatix.easdk_lib.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ClickUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.SystemBarUtil;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserInfoBean;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.activity.ActivityApi;
import com.tortatix.easdk_lib.activity.WebActivityManager;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.GameEventRecorder;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.app.ShareManager;
import com.tortatix.easdk_lib.app.UpdateManager;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PurchaseInfoBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_lib.deeplink.DeepLinks;
import com.tortatix.easdk_lib.ea.delegate.ArchiveDelegate;
import com.tortatix.easdk_lib.obb.ObbFileManager;
import com.tortatix.easdk_lib.pay.google.GooglePayManager;
import com.tortatix.easdk_lib.push.PushHelper;
import com.tortatix.easdk_lib.ui.ActivitySetting;
import com.tortatix.easdk_lib.ui.ActivityUserCenterTab;
import com.tortatix.easdk_lib.ui.FragmentCustomService;
import com.tortatix.easdk_lib.utils.ConfigChecker;
import com.tortatix.easdk_lib.utils.DeviceInfo;
import com.tortatix.easdk_lib.utils.XmlConfig;
import com.wellevia.gateway.core.GWSdkPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameAppImpl implements SdkApi {

    /**
     * Handles archive queries and uploads. It is created lazily by getDelegate, so it stays null
     * until the first archive call.
     */
    private ArchiveDelegate delegate;

    /**
     * Synchronized so two threads calling at once cannot each create an ArchivesFileApi. After the
     * first call, the same instance is returned for the life of this object.
     */
    private synchronized ArchiveDelegate getDelegate() {
        if (delegate == null) {
            delegate = new ArchivesFileApi();
        }
        return delegate;
    }

    /**
     * Does no setup. State lives in UserSession, AppPreferences and the helpers, apart from the
     * lazily made delegate.
     */
    public GameAppImpl() {
    }

    /**
     * Runs setup in a fixed order and stops at the first failed config check. In that case the
     * callback is never called, so a caller gets no result at all.
     */
    @Override
    public void initEASdk(final Context context, final int gameId, final String gameCode, final IEASdkAPICallback.ISdkInitCallback callback) {
        //save appsflyerId first
        String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        // The AppsFlyer id is stored before any check can return early, so it is saved even when
        // the configuration checks below fail.
        AppPreferences.setAppsflyerId(context, appsflyerId);

        // Each check below returns on failure, so the steps that follow run only when all three
        // pass.
        if (!ConfigChecker.checkFbProvider(context)) {
            return;
        }

        // Precondition: context must be an Activity, or this cast throws ClassCastException before
        // the theme check runs.
        Activity activity = (Activity) context;
        if (!ConfigChecker.checkTheme(activity)) {
            return;
        }

        if (!ConfigChecker.checkXmlKeys(context)) {
            return;
        }

        // URL config is applied only after the three checks pass, and before the deep-link check
        // and the session setup.
        SdkInitHelper.applyUrlConfig(context);

        // This check is not used to stop init. Execution goes on whatever it finds.
        ConfigChecker.checkDeepLink(activity);

        // These session values are set before the asynchronous part starts, so continueInit and later
        // calls read the gameId and gameCode given here.
        UserSession.getInstance().setGameId(gameId);
        UserSession.getInstance().setSessionKey(gameCode);

        // The channel is read from UserSession and copied into preferences, after gameId and the
        // session key are set.
        AppPreferences.setChannel(context, UserSession.getInstance().getChannel(context));

        // The device id is read on an io thread, with continueInit getting the result back on the main
        // thread. If the read takes more than 2000 ms, timeout raises an error, so continueInit still
        // runs once but with a null id. Init never waits longer than about two seconds for it.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on a Schedulers.io() thread because of subscribeOn below, so a slow read
                // here does not hold up the main thread.
                e.onNext(SdkInitHelper.getOrCreateDeviceId(context));
                // Completing right after the single value ends the stream, so the timeout cannot
                // fire afterwards and onError is not reached.
                e.onComplete();
            }
        }).timeout(2000, TimeUnit.MILLISECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<String>() {
              @Override
              public void onSubscribe(Disposable d) {
              }

              // The stream emits only one value and then completes, so continueInit runs once on success.
              // onComplete and onSubscribe have nothing to do.
              @Override
              public void onNext(String adId) {
                  onAdIdReceived(adId);
              }

              private void onAdIdReceived(String adId) {
                  Logger.debug("GameAppImpl getAdIdSync in 2s adId = " + adId);
                  SdkInitHelper.continueInit(context, callback, adId);
              }

              @Override
              public void onError(Throwable e) {
                  // Reached on timeout or when getOrCreateDeviceId throws. For example, an id
                  // ready at 1500 ms goes through onNext, but one still pending at 2000 ms ends
                  // here, and init continues with null instead of failing.
                  Logger.error("GameAppImpl getAdIdSync not success in 2s error : " + e.getMessage());
                  SdkInitHelper.continueInit(context, callback, null);
              }

              @Override
              public void onComplete() {
              }
          });
    }

    @Override
    public String getUDID(Context context) {
        return getNDID(context);
    }

    @Override
    public String getNDID(Context context) {
        // Before init this returns an empty string rather than null, so a caller can spot the
        // not-ready case by emptiness alone.
        if (!ConfigChecker.checkInitialized(context, "getNDID")) {
            return "";
        }

        return DeviceInfo.getUuid(context);
    }

    @Override
    public void sdkLogin(Context context, IEASdkAPICallback.ISdkLoginCallback loginCallback, IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        // Each guarded method passes its own key, here sdkLogin. A call judged too fast returns
        // without touching either callback.
        if (ClickUtils.isFastClick("sdkLogin")) {
            return;
        }

        if (!ConfigChecker.checkInitialized(context, "sdkLogin")) {
            return;
        }

        // Callbacks are stored on the session before the update check. When the update check ends
        // login, they stay stored, but nothing here calls them.
        UserSession.getInstance().setLoginCallback(loginCallback);
        UserSession.getInstance().setLogoutCallback(logoutCallback);

        DfgaReporter.reportLoginBegin(context);

        // A true result ends login here, so loadLoginCache is not reached.
        if (UpdateManager.checkUpdate(context)) {
            return;
        }

        // Login goes on in LoginHelper, starting from cached login data.
        LoginHelper.loadLoginCache(context);
    }

    @Override
    public void sdkLogout(Context context) {
        // Logout and account switching share one path, including the fast-click guard and the
        // not-logged-in toast.
        switchAccount(context);
    }

    @Override
    public void switchAccount(Context context) {
        if (ClickUtils.isFastClick("switchAccount")) {
            return;
        }

        // Unlike sdkLogin, this checks login state, not init state, so a logged-out call shows a
        // toast and does nothing else.
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        LoginHelper.logout();
    }

    @Override
    public void onRestart(Context context) {
        // The start-game report is sent only after init has finished. restartDfga runs on every
        // restart regardless.
        if (UserSession.getInstance().isInited()) {
            DfgaReporter.reportStartGame(context);
        }
        DfgaReporter.restartDfga(context);
    }

    @Override
    public void onPause(Context context) {
        // Writes out buffered log output when the app goes to the background, where Android may
        // end the process without further calls.
        Logger.flush();
    }

    @Override
    public void onDestroy(Context context) {
        // Stores the finish time as a decimal string of epoch milliseconds.
        AppPreferences.setFinishTime(context, System.currentTimeMillis() + "");
        UserSession.getInstance().resetSession();
        // Clearing the inited flag stops onRestart from sending the start-game report until init
        // has finished again.
        UserSession.getInstance().setInited(false);
        // The gateway platform is shut down after the session is cleared.
        GWSdkPlatform.getInstance().onDestroy(context);
    }

    @Override
    public boolean getLoginStatus() {
        return UserSession.getInstance().isLoggedIn();
    }

    @Override
    public void startPersonHome(final Context context, boolean isLandscape) {
        if (ClickUtils.isFastClick("startPersonHome")) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // isLandscape is stored on the session through setSdkEnabled before the request starts.
        UserSession.getInstance().setSdkEnabled(isLandscape);
        PlayerLoginResultBean playerLoginResult = UserSession.getInstance().getPlayerLoginResult();
        // Uses the player id and token of the current login. The screen is opened from the success
        // callback only.
        ApiRequests.loginByToken(context, playerLoginResult.getPlayerId(), playerLoginResult.getToken())
          .subscribe(new UiObserver(context) {
              @Override
              protected void onSuccess(Object object) {
                  // The cast relies on loginByToken delivering a CommonLoginBean to onSuccess.
                  CommonLoginBean loginBean = (CommonLoginBean) object;
                  handleLoginBean(loginBean);
              }

              private void handleLoginBean(CommonLoginBean loginBean) {
                  // The fresh bean replaces the session's login and is written to the login cache
                  // before the user center starts, so the cache matches the session.
                  UserSession.getInstance().setLoginBean(loginBean);
                  LoginHelper.updateLoginCache(UserSession.getInstance().getLoginBean());
                  context.startActivity(new Intent(context, ActivityUserCenterTab.class));

              }

              @Override
              protected void onError(int errorCode, String errorMsg) {
                  Logger.error("startPersonHome code = " + errorCode + " errorMsg = " + errorMsg);

                  // Only an errorCode of -1 shows the network-error toast. Any other code, such as
                  // 500, is only logged.
                  if (errorCode == -1) {
                      ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_open_home_page_net_error_text"));
                  }
              }

              @Override
              protected String setTag() {
                  // Returns the context's toString as the tag, so all requests made from the same
                  // context share one tag.
                  return context.toString();
              }
          });

    }

    @Override
    public void startCustomService(Context context) {
        if (ClickUtils.isFastClick("startCustomService")) {
            return;
        }

        // Needs init only, not login.
        if (!ConfigChecker.checkInitialized(context, "startCustomService")) {
            return;
        }

        // The intent comes from ActivitySetting, built with the customer-service fragment class.
        Intent intent = ActivitySetting.getIntent(context, FragmentCustomService.class);
        context.startActivity(intent);
    }

    @Override
    public void startBindAccount(Context context, final IEASdkAPICallback.ISdkBindCallback bindCallback) {
        if (ClickUtils.isFastClick("startBindAccount")) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // Both bind outcomes are forwarded, and a null bindCallback is allowed. Nothing is
        // reported when one of the guards above returns.
        AccountBindHelper.bindAccount(context, new AccountBindHelper.BindCallback() {
            @Override
            public void onBound() {
                if (bindCallback != null) {
                    bindCallback.onSuccess();
                }
            }

            @Override
            public void onCancelled() {
                if (bindCallback != null) {
                    bindCallback.onCancel();
                }
            }
        });
    }

    @Override
    public void registerPush(final Context context, final String roleId, final String serverId, final IEASdkAPICallback.ValueCallback<Boolean> resultCallback) {
        if (!ConfigChecker.checkInitialized(context, "registerPush")) {
            return;
        }

        if (!getLoginStatus()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        String fcmToken = AppPreferences.getFcmToken(context);
        // An empty or missing stored token triggers a fetch. The fetched token is saved before
        // registration, so later calls skip the fetch.
        if (TextUtils.isEmpty(fcmToken)) {
        PushHelper.fetchToken(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task == null || !task.isSuccessful()) {
                    if (resultCallback != null) {
                        // Failure reports code 60002 to resultCallback with the exception message,
                        // or with null when there is no task or no exception.
                        resultCallback.onFail(60002, task == null || task.getException() == null
                                ? null : task.getException().getMessage());
                    }
                } else {
                    AppPreferences.setFcmToken(context, task.getResult());
                    PushHelper.registerPush(context, roleId, serverId, resultCallback);
                }                    }
                });
        } else {
            // With a stored token, registration runs at once without a fetch.
            PushHelper.registerPush(context, roleId, serverId, resultCallback);
        }
    }

    @Override
    public void sdkPay(Activity context, String productId, String orderId, String serverId, String roleId, String productName, String amount, String extraInfo, IEASdkAPICallback.ISdkPayCallback payCallback) {
        if (ClickUtils.isFastClick("sdkPay")) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        if (!ConfigChecker.checkProductId(context, productId)) {
            return;
        }

        UserSession.getInstance().startPay(context, productId, orderId, serverId, roleId, productName, amount, extraInfo, payCallback);
    }

    @Override
    public void submitGameInfo(final Context context, final String cpServerId, final String cpServerName, final String cpRoleId, final String cpRoleName,
                               final String grade, final String vipName) {
        if (ClickUtils.isFastClick("submitGameInfo")) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // Role data is stored on the session before any upload, so it is set even when the token
        // fetch below fails.
        RoleInfoBean roleInfoBean = new RoleInfoBean();
        roleInfoBean.setGameServerId(cpServerId);
        roleInfoBean.setGameServerName(cpServerName);
        roleInfoBean.setGameRoleId(cpRoleId);
        roleInfoBean.setGameRoleName(cpRoleName);
        roleInfoBean.setVip(vipName);
        roleInfoBean.setLevel(grade);
        UserSession.getInstance().setRoleInfo(roleInfoBean);

        // The gateway is told about the logged-in player only when XmlConfig reports a Google
        // build.
        if (XmlConfig.isGoogle(context)) {
            GWSdkPlatform.getInstance().loginSuccessConsume(context, UserSession.getInstance().getPlayerLoginResult().getPlayerId());
        }
        final String fcmToken = AppPreferences.getFcmToken(context);
        // Follows the same token rule as registerPush: a token is fetched only when none is
        // stored. When the fetch fails, the play time upload is skipped and only logged.
        if (TextUtils.isEmpty(fcmToken)) {
        PushHelper.fetchToken(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Logger.error("getInstanceId failed : " + task.getException());
                    return;
                }

                // Get new Instance ID token
                if (task.getResult() != null) {
                    AppPreferences.setFcmToken(context, task.getResult());
                    // The upload uses the fetched token directly rather than reading it back from
                    // preferences.
                    LoginHelper.uploadPlayTime(context, task.getResult(), cpServerId, cpServerName, cpRoleId, cpRoleName, grade, vipName);
                }
            }
        });
        } else {
            // With a stored token, play time is uploaded at once.
            LoginHelper.uploadPlayTime(context, fcmToken, cpServerId, cpServerName, cpRoleId, cpRoleName, grade, vipName);
        }
    }

    @Override
    public void openUrlByGame(Activity context, String url, boolean isFullScreen) {
        // Opens the page with no close or JS callbacks.
        WebActivityManager.getInstance().openUrl(context, url, isFullScreen);
    }

    @Override
    public void openUrlByGame(Activity context, String url, boolean isFullScreen, final IEASdkAPICallback.IActivityCallback activityCallback) {
        // Wraps the game's callback in a WebCloseCallback. With a null activityCallback both
        // events do nothing, and a JS action then gets no response.
        WebActivityManager.getInstance().openUrl(context, url, isFullScreen, new ActivityApi.WebCloseCallback() {
            @Override
            public void onWebClose() {
                if (activityCallback != null) {
                    activityCallback.onWebClose();
                }
            }

            @Override
            public void onJsAction(String action, final ActivityApi.JsResponder responder) {
                if (activityCallback != null) {
                    activityCallback.onJsAction(action, new IEASdkAPICallback.IResultCallback() {
                        @Override
                        public void onResult(String result) {
                            // The game's result string goes back through the responder that came
                            // with the action.
                            responder.respond(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void openUrlByGame(Activity context, String url, boolean isFullScreen, ActivityConfig config) {
        // Passes an ActivityConfig through in place of callbacks.
        WebActivityManager.getInstance().openUrl(context, url, isFullScreen, config);
    }

    @Override
    public void shareLineMessage(Context context, String msg) {
        // The share calls have no init or login guard and go straight to the ShareManager
        // singleton, which also receives onActivityResult below.
        ShareManager.getInstance().shareTextToLine(context, msg);
    }

    @Override
    public void shareLineImage(Context context, Bitmap bitmap) {
        ShareManager.getInstance().shareImageToLine(context, bitmap);
    }

    @Override
    public void shareInsDynamic(Context context, Bitmap bitmap) {
        ShareManager.getInstance().shareImageToInstagram(context, bitmap);
    }

    @Override
    public void shareInsSnapshot(Context context, Bitmap bitmap) {
        ShareManager.getInstance().shareImageToInstagramStory(context, bitmap);
    }

    @Override
    public void shareFbLink(final Context context, String url, final IEASdkAPICallback.ISdkFbShareCallback shareCallback) {
        ShareManager.getInstance().shareLinkToFacebook(context, url, shareCallback);
    }

    @Override
    public void shareFbImage(final Context context, Bitmap bitmap, final IEASdkAPICallback.ISdkFbShareCallback shareCallback) {
        ShareManager.getInstance().shareImageToFacebook(context, bitmap, shareCallback);
    }

    @Override
    public void setCheckTheme(boolean check) {
        // Writes the static checkEnabled field on ConfigChecker, so the value is shared by all
        // instances and holds until it is set again.
        ConfigChecker.checkEnabled = check;
    }

    @Override
    public UserInfoBean getUserInfo() {
        // Returns null when logged out. Otherwise a new UserInfoBean is made on each call.
        if (!UserSession.getInstance().isLoggedIn()) {
            return null;
        }

        return new UserInfoBean();
    }

    @Override
    public String getSdkVersion() {
        // A fixed version string held in this class.
        return "6.4.1";
    }

    @Override
    public void getExternalFilesStatus(Activity activity, String configCode, IEASdkAPICallback.ISdkGetExternalFilesCallback callback) {
        // Needs init. The obb report is sent before the file check starts.
        if (!ConfigChecker.checkInitialized(activity, "getExternalFilesStatus")) {
            return;
        }
        DfgaReporter.reportGetObb(activity);
        ObbFileManager.checkObbFiles(activity, configCode, callback);
    }

    @Override
    public void getPurchaseProducts(Context context, String productId, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        // The single id is wrapped in a one-item list, so both overloads share one query path.
        // Neither overload checks init or login.
        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        GooglePayManager.getInstance().queryPurchaseProducts(context, productIdList, callback);
    }

    @Override
    public void getPurchaseProducts(Context context, ArrayList<String> productIdList, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        GooglePayManager.getInstance().queryPurchaseProducts(context, productIdList, callback);
    }

    @Override
    public void getPurchaseInfo(Context context, IEASdkAPICallback.ValueCallback<Boolean> result) {
        if (!ConfigChecker.checkInitialized(context, "getPurchaseInfo")) {
            return;
        }

        if (!getLoginStatus()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }
        PlayerLoginResultBean playerLoginResultBean = UserSession.getInstance().getPlayerLoginResult();
        // The request uses the stored player id and token. Its results arrive through this
        // UiObserver.
        ApiRequests.getPurchaseInfo(context, playerLoginResultBean.getPlayerId(), playerLoginResultBean.getToken(), new UiObserver(context) {
            @Override
            protected void onSuccess(Object object) {
                PurchaseInfoBean purchaseInfoBean = (PurchaseInfoBean) object;
                notifyPurchaseInfo(purchaseInfoBean);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            private void notifyPurchaseInfo(PurchaseInfoBean purchaseInfoBean) {
                if (result != null) {
                    result.onSuccess(purchaseInfoBean.isPurchased());
                }
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                // Error codes and messages pass straight through. With a null result callback,
                // both success and error are dropped.
                if (result != null) {
                    result.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void tortatixTrackEvent(Context context, String eventName, Map<String, String> map) {
        if (!ConfigChecker.checkInitialized(context, "tortatixTrackEvent")) {
            return;
        }
        // Needs init only. The event name and map go unchanged to GameEventRecorder.
        GameEventRecorder.recordDfgaEvent(context, eventName, map);
    }

    // The first string argument is not forwarded; the logged-in player's id is used instead.
    @Override
    public void trackEventRoleCreate(Context context, String accountId, String roleId, String serverId, String vip, String level,
                                     String ip, String port) {
        if (!ConfigChecker.checkInitialized(context, "trackEventRoleCreate")) {
            return;
        }
        // A null login result means no player has logged in, so the event is logged as an error
        // and dropped.
        PlayerLoginResultBean playerLoginResult = UserSession.getInstance().getPlayerLoginResult();
        if (playerLoginResult == null) {
            Logger.error("-GameAppImpl-must called after sdk login");
            return;
        }
        // accountId is not forwarded. The player id takes that position.
        GameEventRecorder.recordRoleCreate(context, playerLoginResult.getPlayerId(), roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleUpdate(Context context, String accountId, String roleId, String serverId, String vip, String level) {
        if (!ConfigChecker.checkInitialized(context, "trackEventRoleUpdate")) {
            return;
        }
        // Same guard as role create: the event is dropped with an error log when no login result
        // exists.
        PlayerLoginResultBean playerLoginResult = UserSession.getInstance().getPlayerLoginResult();
        if (playerLoginResult == null) {
            Logger.error("-GameAppImpl-must called after sdk login");
            return;
        }
        // As with role create, the player id is passed instead of accountId.
        GameEventRecorder.recordRoleLevel(context, playerLoginResult.getPlayerId(), roleId, serverId, vip, level);

    }

    @Override
    public void trackEventRoleLogin(Context context, String accountId, String roleId, String serverId, String vip, String level, String ip, String port) {
        if (!ConfigChecker.checkInitialized(context, "trackEventRoleLogin")) {
            return;
        }
        // Same guard: no login result means no event is recorded.
        PlayerLoginResultBean playerLoginResult = UserSession.getInstance().getPlayerLoginResult();
        if (playerLoginResult == null) {
            Logger.error("-GameAppImpl-must called after sdk login");
            return;
        }
        // As above, the player id is passed instead of accountId.
        GameEventRecorder.recordRoleLogin(context, playerLoginResult.getPlayerId(), roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLoginError(Context context, String accountId, String roleId, String serverId, String vip, String level, String ip, String port, String errorCode, String errorMsg) {
        if (!ConfigChecker.checkInitialized(context, "trackEventRoleLoginError")) {
            return;
        }
        // Same guard. The error code and message are passed on as given.
        PlayerLoginResultBean playerLoginResult = UserSession.getInstance().getPlayerLoginResult();
        if (playerLoginResult == null) {
            Logger.error("-GameAppImpl-must called after sdk login");
            return;
        }
        // As above, the player id is passed instead of accountId.
        GameEventRecorder.recordRoleLoginError(context, playerLoginResult.getPlayerId(), roleId, serverId, vip, level, ip, port, errorCode, errorMsg);
    }

    @Override
    public void trackEventRoleLogout(Context context, String accountId, String roleId, String serverId, String vip, String level) {
        if (!ConfigChecker.checkInitialized(context, "trackEventRoleLogout")) {
            return;
        }
        // Same guard: no login result means no event is recorded.
        PlayerLoginResultBean playerLoginResult = UserSession.getInstance().getPlayerLoginResult();
        if (playerLoginResult == null) {
            Logger.error("-GameAppImpl-must called after sdk login");
            return;
        }
        // As above, the player id is passed instead of accountId.
        GameEventRecorder.recordRoleLogout(context, playerLoginResult.getPlayerId(), roleId, serverId, vip, level);
    }

    @Override
    public void tortatixGameGetServerListEvent(Context context, String state, String url, String errorCode, String errorMsg) {
        if (!ConfigChecker.checkInitialized(context, "tortatixGameGetServerListEvent")) {
            return;
        }
        // The server-list, asset, decode and request events need init only, not login, and pass
        // their fields straight to GameEventRecorder.
        GameEventRecorder.recordGameGetServerList(context, state, url, errorCode, errorMsg);
    }

    @Override
    public void tortatixGameUpdateAssetEvent(Context context, String state, String url, String errorCode, String errorMsg) {
        if (!ConfigChecker.checkInitialized(context, "tortatixGameUpdateAssetEvent")) {
            return;
        }
        GameEventRecorder.recordGameUpdateAsset(context, state, url, errorCode, errorMsg);
    }

    @Override
    public void tortatixGameResDecEvent(Context context, String state) {
        if (!ConfigChecker.checkInitialized(context, "tortatixGameResDecEvent")) {
            return;
        }
        GameEventRecorder.recordGameResDec(context, state);
    }

    @Override
    public void tortatixGameResReqEvent(Context context, String state, String url, String errorCode, String errorMsg) {
        if (!ConfigChecker.checkInitialized(context, "tortatixGameResReqEvent")) {
            return;
        }
        GameEventRecorder.recordGameResReq(context, state, url, errorCode, errorMsg);
    }

    @Override
    public void setFullScreenMode(boolean fullScreenMode) {
        // The full-screen flag goes to SystemBarUtil's cutout setting.
        SystemBarUtil.setCutoutEnabled(fullScreenMode);
    }

    @Override
    public void setNavigationBarVisibility(boolean visible) {
        // visible is passed unchanged as the setHideSystemBarDisabled flag, so true disables
        // hiding of the system bars.
        SystemBarUtil.setHideSystemBarDisabled(visible);
    }

    @Override
    public void queryFileDetail(Context context, String fileName, IEASdkAPICallback.ValueCallback<ArchivesDetail> callback) {
        if (!ConfigChecker.checkInitialized(context, "queryFileDetail")) {
            return;
        }

        if (!getLoginStatus()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // Archive calls use the lazily made delegate, and only after both the init and login
        // checks pass.
        getDelegate().queryFileDetail(context, fileName, callback);
    }

    @Override
    public void uploadFile(Context context, File file, String fileName, String md5, String crc, IEASdkAPICallback.ValueCallback<Object> callback) {
        if (!ConfigChecker.checkInitialized(context, "uploadFile")) {
            return;
        }

        if (!getLoginStatus()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        getDelegate().uploadFile(context, file, fileName, md5, crc, callback);
    }

    @Override
    public void uploadFile(Context context, File file, String fileName, String md5, String crc, String mediaType, IEASdkAPICallback.ValueCallback<Object> callback) {
        // This overload checks init under its own tag, uploadFileOverride, so its log lines differ
        // from the other upload's.
        if (!ConfigChecker.checkInitialized(context, "uploadFileOverride")) {
            return;
        }

        if (!getLoginStatus()) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_not_logged_in"));
            return;
        }

        // Same path as the shorter overload, with mediaType also passed on.
        getDelegate().uploadFile(context, file, fileName, md5, crc, mediaType, callback);
    }

    @Override
    public void trackEventAD(String eventId, HashMap<String, Object> extraMap) {
        // The four event reporters here and below have no init check and take no Context.
        GameEventRecorder.reportEvent(eventId, extraMap);
    }

    @Override
    public void recordFirebaseEvent(String eventId, HashMap<String, Object> map) {
        GameEventRecorder.reportFirebaseEvent(eventId, map);
    }

    @Override
    public void recordFacebookEvent(String eventId, HashMap<String, Object> map) {
        GameEventRecorder.reportFacebookEvent(eventId, map);
    }

    @Override
    public void recordAppsflyerEvent(String eventId, HashMap<String, Object> map) {
        // The appsflyer-named method forwards to reportAdEvent.
        GameEventRecorder.reportAdEvent(eventId, map);
    }

    @Override
    public void showLogEnable() {
        // Logging is only switched on here. Nothing in this class turns it off.
        Logger.setLogEnabled(true);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        // Replacing the activity's intent makes later getIntent calls return the new one.
        if (context instanceof Activity) {
            ((Activity) context).setIntent(intent);
        }
        // Deep-link and push-click handling run on each new intent, the same as on create.
        DeepLinks.handleDeepLink(context, intent);
        handlePushIntent(context, intent);
    }

    @Override
    public void onCreate(Context context, Intent intent) {
        if (context instanceof Activity) {
            // The AppsFlyer start needs an Activity, so a plain context skips it but still gets
            // deep-link and push handling.
            AppsFlyerLib.getInstance().start((Activity) context);
        }
        DeepLinks.handleDeepLink(context, intent);
        handlePushIntent(context, intent);
    }

    private void handlePushIntent(Context context, Intent intent) {
        // A null intent or missing extras make this a no-op.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // Only intents carrying google.message_id count as push opens. For those, a non-empty
            // push_id is reported as a click.
            if (extras.containsKey("google.message_id")) {
                String pushId = extras.getString("push_id");
                if (!TextUtils.isEmpty(pushId)) {
                    PushHelper.pushClickEvent(context, pushId);
                }

            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Each activity result goes to both ShareManager and UpdateManager. This method does not
        // filter by requestCode.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        UpdateManager.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to UpdateManager only.
        UpdateManager.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    @Override
    public int getMediaId(Context context) {
        // The media id is read straight from XmlConfig, with no init check.
        return XmlConfig.getMediaId(context);
    }
}
