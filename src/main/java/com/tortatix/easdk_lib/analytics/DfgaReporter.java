/*
 * Turns SDK login, account, phone, guest, help and OBB milestones into analytics events on the
 * DfgaPlatform singleton. Each public report method fixes an event key and may fill a string map.
 * It then passes the key and map to uploadEvent, or to uploadNetErrorWithParams for
 * reportNetError. Both helpers add the app's versionCode to the map and send under task id 4, the
 * id initDfga configures the platform with. initDfga tells the SDK init sequence it is ready only
 * when the Miit listener reports that validation finished, and restartDfga forwards a restart to
 * the same platform instance.
 */
package com.tortatix.easdk_lib.analytics;

import android.content.Context;

import com.pwrd.framework.base.device.MiitSDKListener;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.easdk_base.utils.AppInfoUtil;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ServerUrls;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.init.SdkInitHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; every method is static, and the methods share only the DfgaPlatform singleton
 * and the task id literal 4.
 */
public class DfgaReporter {
    
    /**
     * Each report method builds an event key and optional params and hands them to uploadEvent,
     * which adds versionCode and sends under task id 4.
     */
    public static void reportStartGame(Context context) {
        String eventKey = "startGame";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * Sends type, uid and a fixed loginway of "user". A null accountType or accountId is stored as
     * a null value, since HashMap allows it. The map holds four entries once uploadEvent adds
     * versionCode.
     */
    public static void reportLoginSuccess(Context context, String accountType, String accountId) {
        String eventKey = "loginSuccessSDK";
        Map<String, String> params = new HashMap<>(4);
        params.put("type", accountType);
        params.put("uid", accountId);
        params.put("loginway", "user");
        uploadEvent(context, eventKey, params);
    }
    
    /**
     * Mirrors reportLoginSuccess but carries the failure reason under "error" instead of a uid, so
     * login success and failure events share the type and loginway keys.
     */
    public static void reportLoginFail(Context context, String accountType, String failReason) {
        String eventKey = "loginFailSDK";
        Map<String, String> params = new HashMap<>(4);
        params.put("type", accountType);
        params.put("loginway", "user");
        params.put("error", failReason);
        uploadEvent(context, eventKey, params);
    }
    
    /**
     * Key-only events like this one send a map holding just versionCode, because uploadEvent
     * creates a fresh map when params is null.
     */
    public static void reportLoginBegin(Context context) {
        String eventKey = "loginBegin";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * Methods without extra arguments differ only in the key string. Each key is sent verbatim, so
     * changing a string changes the event name the platform receives.
     */
    public static void reportShowLoginView(Context context) {
        String eventKey = "showLoginView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportLogoutAccount(Context context) {
        String eventKey = "logoutAccount";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowUserCenterView(Context context) {
        String eventKey = "showUserCenterView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickAccountInfoButton(Context context) {
        String eventKey = "clickAccountInfoButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowAccountInfoView(Context context) {
        String eventKey = "showAccountInfoView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickBindAccountButton(Context context) {
        String eventKey = "clickBindAccountButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowBindView(Context context) {
        String eventKey = "showBindView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickChangePasswordButton(Context context) {
        String eventKey = "clickChangePasswordButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowChangePasswordView(Context context) {
        String eventKey = "showChangePasswordView";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * The result goes under "result", the same key reportEventWithResult uses. Calling
     * reportEventWithResult(context, "clickConfirmButtonOnChangePasswordView", result) sends an
     * identical event.
     */
    public static void reportClickConfirmButtonOnChangePasswordView(Context context,
                                                                    String result) {
        String eventKey = "clickConfirmButtonOnChangePasswordView";
        Map<String, String> params = new HashMap<>(2);
        params.put("result", result);
        uploadEvent(context, eventKey, params);
    }
    
    public static void reportClickPhoneBindButton(Context context) {
        String eventKey = "clickPhoneBindButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickChangePhoneButton(Context context) {
        String eventKey = "clickChangePhoneButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowPhoneBindView(Context context) {
        String eventKey = "showPhoneBindView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickAreaButtonOnPhoneBindView(Context context) {
        String eventKey = "clickAreaButtonOnPhoneBindView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickSendButtonOnPhoneBindView(Context context) {
        String eventKey = "clickSendButtonOnPhoneBindView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowChangePhoneView(Context context) {
        String eventKey = "showChangePhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickAreaButtonOnChangePhoneView(Context context) {
        String eventKey = "clickAreaButtonOnChangePhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickSendButtonOnChangePhoneView(Context context) {
        String eventKey = "clickSendButtonOnChangePhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickConfirmButtonOnChangePhoneView(Context context) {
        String eventKey = "clickConfirmButtonOnChangePhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowBindNewPhoneView(Context context) {
        String eventKey = "showBindNewPhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickSendButtonOnBindNewPhoneView(Context context) {
        String eventKey = "clickSendButtonOnBindNewPhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickConfirmButtonOnBindNewPhoneView(Context context) {
        String eventKey = "clickConfirmButtonOnBindNewPhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickAreaButtonOnBindNewPhoneView(Context context) {
        String eventKey = "clickAreaButtonOnBindNewPhoneView";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * The key is sent exactly as written, "New_Login". The player id goes under uid, as in
     * reportLoginSuccess and reportLoginSdk.
     */
    public static void reportNewLogin(Context context, String playerId) {
        String eventKey = "New_Login";
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", playerId);
        uploadEvent(context, eventKey, params);
    }
    
    public static void reportClickHelpButton(Context context) {
        String eventKey = "clickHelpButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowHelpView(Context context) {
        String eventKey = "showHelpView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickUserAgreementButton(Context context) {
        String eventKey = "clickUserAgreementButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowUserAgreementView(Context context) {
        String eventKey = "showUserAgreementView";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * Invoked by the recordUrl methods of PpTipsCallback and PpTipsCallbackCopy with the url they
     * receive; that url is the only parameter besides versionCode.
     */
    public static void reportOpenPPTipsPageError(Context context, String url) {
        String eventKey = "openPPTipsPageError";
        Map<String, String> params = new HashMap<>(2);
        params.put("url", url);
        uploadEvent(context, eventKey, params);
    }
    
    /**
     * Invoked by the reloadUrl methods of PpTipsCallback and PpTipsCallbackCopy, so each reload
     * they report sends this event with its url.
     */
    public static void reportClickPPTipsRefreshButton(Context context, String url) {
        String eventKey = "clickPPTipsRefreshButton";
        Map<String, String> params = new HashMap<>(2);
        params.put("url", url);
        uploadEvent(context, eventKey, params);
    }
    
    public static void reportClickCustomerServiceButton(Context context) {
        String eventKey = "clickCustomerServiceButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportStartSdk(Context context) {
        String eventKey = "startSDK";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * Sends the account under uid. startSDK, loginSDK, startGame and loginSuccessSDK are distinct
     * keys, so SDK-level and game-level milestones are counted as separate events.
     */
    public static void reportLoginSdk(Context context, String account) {
        String eventKey = "loginSDK";
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", account);
        uploadEvent(context, eventKey, params);
    }
    
    public static void reportShowPhoneLoginView(Context context) {
        String eventKey = "showPhoneLoginView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickAreaButtonOnPhoneLoginView(Context context) {
        String eventKey = "clickAreaButtonOnPhoneLoginView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickSendButtonOnPhoneLoginView(Context context) {
        String eventKey = "clickSendButtonOnPhoneLoginView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickConfirmButtonOnPhoneLoginView(Context context) {
        String eventKey = "clickConfirmButtonOnPhoneLoginView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickGoogleLoginButton(Context context) {
        String eventKey = "clickGoogleLoginButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickFbLoginButton(Context context) {
        String eventKey = "clickFbLoginButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickPhoneLoginButton(Context context) {
        String eventKey = "clickPhoneLoginButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickGuestLoginText(Context context) {
        String eventKey = "clickGuestLoginText";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * The guest-account methods below send key-only events, so none of them carry a guest id. The
     * context is used only for the version lookup and the upload.
     */
    public static void reportClickGuestButton(Context context) {
        String eventKey = "clickGuestButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickRecoveryGuestButton(Context context) {
        String eventKey = "clickRecoveryGuestButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickRetrieveGuestButton(Context context) {
        String eventKey = "clickRetrieveGuestButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickCreateGuestButton(Context context) {
        String eventKey = "clickCreateGuestButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickCancelOnCreateGuestView(Context context) {
        String eventKey = "clickCancelOnCreateGuestView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickCreateOnCreateGuestView(Context context) {
        String eventKey = "clickCreateOnCreateGuestView";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportClickRecoveryCodeButton(Context context) {
        String eventKey = "clickRecoveryCodeButton";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportShowRecoveryCodeView(Context context) {
        String eventKey = "showRecoveryCodeView";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * getObb, obbMatch and obbUnmatch share the obb prefix; of the three, only obbUnmatch carries
     * a string, under the result key.
     */
    public static void reportGetObb(Context context) {
        String eventKey = "getObb";
        uploadEvent(context, eventKey, null);
    }
    
    public static void reportObbUnmatch(Context context, String result) {
        String eventKey = "obbUnmatch";
        Map<String, String> params = new HashMap<>(2);
        params.put("result", result);
        uploadEvent(context, eventKey, params);
    }
    
    public static void reportObbMatch(Context context) {
        String eventKey = "obbMatch";
        uploadEvent(context, eventKey, null);
    }
    
    /**
     * Shortcut for reportNetError with a null map, so the map sent holds only versionCode.
     */
    public static void reportNetErrorBasic(Context context, String api, String errorCode) {
        reportNetError(context, api, errorCode, null);
    }
    
    /**
     * Passes its arguments on positionally, with an empty string as the fourth, and forwards
     * params unchanged; the map then gains versionCode.
     */
    public static void reportNetError(Context context, String api, String errorCode,
                                      Map<String, String> params) {
        uploadNetErrorWithParams(context, api, errorCode, "", params);
    }
    
    /**
     * Like uploadEvent, reuses the caller's map when one is given, so that map gains a versionCode
     * entry; otherwise it builds a new map. It then passes errorCode, errorType and api in that
     * order to DfgaPlatform.uploadNetError, followed by the literal library name and version
     * strings.
     */
    private static void uploadNetErrorWithParams(Context context, String errorCode, String errorType,
                                                 String api, Map<String, String> params) {
        Map<String, String> eventParams;
        if (params == null) {
            eventParams = new HashMap<>(1);
        } else {
            eventParams = params;
        }
        // 获取版本号
        String versionCode = String.valueOf(AppInfoUtil.getVersionCode(context));
        eventParams.put("versionCode", versionCode);
        Logger.log("SDKRecorder" + "eventKey" + " : " + "uploadNetError, params :" + eventParams);
        // Task id 4 must match the id given to setTaskId in initDfga and used by uploadEvent.
        int taskId = 4;
        DfgaPlatform.getInstance().uploadNetError(context, taskId, errorCode, errorType, api,
                "retrofit", "2.4.0", // retrofit 版本号
                eventParams);
    }
    
    /**
     * Unlike reportNetError, this goes through uploadEvent as an ordinary event, with url,
     * errorCode and errorMsg as plain parameters alongside versionCode.
     */
    public static void reportSdkNetworkError(Context context, String url, String errorCode,
                                             String errorMsg) {
        String eventKey = "sdkNetworkError";
        Map<String, String> params = new HashMap<>(4);
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        uploadEvent(context, eventKey, params);
    }
    
    /**
     * Converts the integer from AppInfoUtil to text because event maps hold only strings;
     * uploadNetErrorWithParams performs the same conversion inline.
     */
    private static String getVersionCode(Context context) {
        return String.valueOf(AppInfoUtil.getVersionCode(context));
    }
    
    /**
     * Generic form of the single-result events: any event key plus one result string becomes a
     * two-entry map once versionCode is added.
     */
    public static void reportEventWithResult(Context context, String eventKey, String result) {
        Map<String, String> params = new HashMap<>(2);
        params.put("result", result);
        uploadEvent(context, eventKey, params);
    }
    
    /**
     * Passes the caller's map straight through, so uploadEvent modifies it in place; a null map is
     * allowed and replaced by a new one.
     */
    public static void reportEvent(Context context, String eventKey, Map<String, String> params) {
        uploadEvent(context, eventKey, params);
    }
    
    /**
     * Receives every event in this class except network errors. A null params gives a fresh map,
     * while a non-null one is reused and mutated. A caller's map must therefore accept put, and
     * any versionCode already in it is overwritten. For example, reportObbUnmatch(ctx, "x") sends
     * key obbUnmatch with {result=x, versionCode=<the app's version code>}.
     */
    public static void uploadEvent(Context context, String eventKey, Map<String, String> params) {
        Map<String, String> eventParams;
        if (params == null) {
            eventParams = new HashMap<>(1);
        } else {
            eventParams = params;
        }
        String versionCode = getVersionCode(context);
        eventParams.put("versionCode", versionCode);
        Logger.log("SDKRecorder" + "dfgaUploadEvent" + "ForSDK" + "   eventKey : " + eventKey + " params : " + eventParams);
        int taskId = 4;
        DfgaPlatform.getInstance().uploadEvent(context, taskId, eventKey, eventParams);
    }
    
    /**
     * Builds the platform configuration from session, channel, preference and server-url values
     * and passes it to initAppInfo. The init step is not completed here; initStep.onReady runs
     * only from the Miit listener. If onMiitSDKFinishValidation never fires, this method never
     * calls onReady.
     */
    public static void initDfga(final Context context, final SdkInitHelper.InitStep initStep) {
        int taskId = 4;
        // The same game id from UserSession is used as both appId and oneAppId, and the
        // channel type as both channelId and mediaId.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(taskId)
                .setAppId(UserSession.getInstance().getGameId())
                // 渠道id
                .setChannelId(LoginChannelUtil.getChannelType(context))
                .setTaskVersion("6.4.1")
                .setAccessType(AccessType.OVERSEA)
                .setDebugMode(Logger.isDebug())
                .setMediaId(LoginChannelUtil.getChannelType(context))
                .setPlatform(LoginChannelUtil.getPlatformId(context))
                .setOneAppId(UserSession.getInstance().getGameId())
                // 广告id
                .setAdId(AppPreferences.getAdvertisingId(context))
                .setClientLogDomain(ServerUrls.clientLogUrl)
                .setLogxDomain(ServerUrls.logUrls)
                // miit sdk 监听
                .setMiitSDKListener(new MiitSDKListener() {
                    @Override
                    public void onMiitSDKFinishValidation(String result) {
                        // The validation result string is ignored, so every outcome of validation
                        // advances the init step.
                        initStep.onReady();
                    }
                })
                .setAfId(AppPreferences.getAppsflyerId(context));
        // Game id, channel, advertising id and AppsFlyer id are read once, when the builder chain
        // runs. A value stored later is not picked up unless initDfga is called again.
        DfgaPlatform.getInstance().initAppInfo(context, builder.builder());
    }
    
    /**
     * Delegates directly to DfgaPlatform.onRestart; no event key, map or task id is involved.
     */
    public static void restartDfga(Context context) {
        DfgaPlatform.getInstance().onRestart(context);
    }
    
}
