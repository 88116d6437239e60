/*
 * Singleton facade for the SDK API. Each API method fetches the lazily built GameAppImpl and wraps
 * it in a fresh java.lang.reflect.Proxy whose handler is this same object. It then calls the same
 * method on that proxy. invoke receives every such call and reflects it onto mTarget. If the
 * implementation throws, invoke logs the exception and rethrows its cause. mTarget is state shared
 * between initProxy and invoke and is written on every call, just before the proxy is built.
 * cleanUserInfo is the only method that skips the proxy.
 */
package com.tortatix.easdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.observer.PlayerInfoObserver;
import com.tortatix.easdk_lib.init.GameAppImpl;
import com.tortatix.easdk_lib.init.SdkApi;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EASdkPlatform implements Proguard, SdkApi, InvocationHandler {
    private static final String TAG = "EASdkPlatform";
    /**
     * Created when the class loads; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static final EASdkPlatform INSTANCE = new EASdkPlatform();
    /**
     * Built on first use and not reassigned afterwards, so every proxy wraps the same GameAppImpl.
     */
    private SdkApi mGameAppImpl;
    /**
     * Set by initProxy right before each proxy is built; invoke forwards to whatever it holds at
     * that moment.
     */
    private Object mTarget;

    // 录音状态
    public static final class RecorderState implements Proguard {
        public static final String Begin = "begin";
        public static final String Success = "success";
        public static final String Error = "error";
    }

    private SdkApi getGameAppImpl() {
        if (mGameAppImpl == null) {
            mGameAppImpl = new GameAppImpl();
        }

        return mGameAppImpl;
    }

    private EASdkPlatform() {
    }

    public static EASdkPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Hands on to PlayerInfoObserver.cleanUserInfo.
     */
    public void cleanUserInfo(Context context) {
        // Calls PlayerInfoObserver directly, so unlike the other API methods it does not pass
        // through the proxy or invoke's error logging.
        PlayerInfoObserver.cleanUserInfo(context);
    }

    /**
     * Like each method below, this wraps the implementation in a new proxy and calls the same
     * method on it, so the call runs through invoke.
     */
    @Override
    public void setCheckTheme(boolean isEnable) {
        ((SdkApi) initProxy(getGameAppImpl())).setCheckTheme(isEnable);
    }

    @Override
    public void setNavigationBarVisibility(boolean isVisible) {
        ((SdkApi) initProxy(getGameAppImpl())).setNavigationBarVisibility(isVisible);
    }

    @Override
    public void setFullScreenMode(boolean isFullScreen) {
        ((SdkApi) initProxy(getGameAppImpl())).setFullScreenMode(isFullScreen);
    }

    @Override
    public boolean getLoginStatus() {
        // Method.invoke boxes the boolean and the proxy unboxes it again, so the value reaches the
        // caller unchanged.
        return ((SdkApi) initProxy(getGameAppImpl())).getLoginStatus();
    }

    @Override
    public UserInfoBean getUserInfo() {
        return ((SdkApi) initProxy(getGameAppImpl())).getUserInfo();
    }

    /**
     * All values and the callback go through unchanged; the outcome comes back only through
     * ISdkPayCallback.
     */
    @Override
    public void sdkPay(Activity activity, String productId, String orderId, String serverId, String roleId,
                       String productName, String amount, String extraInfo, IEASdkAPICallback.ISdkPayCallback callback) {
        ((SdkApi) initProxy(getGameAppImpl())).sdkPay(activity, productId, orderId, serverId, roleId, productName, amount, extraInfo, callback);
    }

    /**
     * Lifecycle hooks such as this one, onCreate, onPause, onRestart, onNewIntent and onDestroy
     * take the host's context and are forwarded as they are.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        ((SdkApi) initProxy(getGameAppImpl())).onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Context context, Intent data) {
        ((SdkApi) initProxy(getGameAppImpl())).onCreate(context, data);
    }

    /**
     * Deprecated in the API but still forwarded like the rest.
     */
    @Override
    @Deprecated
    public void sdkLogout(Context context) {
        ((SdkApi) initProxy(getGameAppImpl())).sdkLogout(context);
    }

    @Override
    public void sdkLogin(Context context, IEASdkAPICallback.ISdkLoginCallback loginCallback, IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        ((SdkApi) initProxy(getGameAppImpl())).sdkLogin(context, loginCallback, logoutCallback);
    }

    @Override
    public void onDestroy(Context context) {
        ((SdkApi) initProxy(getGameAppImpl())).onDestroy(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        ((SdkApi) initProxy(getGameAppImpl())).onNewIntent(context, intent);
    }

    @Override
    public void onPause(Context context) {
        ((SdkApi) initProxy(getGameAppImpl())).onPause(context);
    }

    @Override
    public void onRestart(Context context) {
        ((SdkApi) initProxy(getGameAppImpl())).onRestart(context);
    }

    /**
     * gameId and gameCode go straight to the implementation; completion is reported through
     * ISdkInitCallback.onInitFinish.
     */
    @Override
    public void initEASdk(Context context, int gameId, String gameCode, IEASdkAPICallback.ISdkInitCallback callback) {
        ((SdkApi) initProxy(getGameAppImpl())).initEASdk(context, gameId, gameCode, callback);
    }

    @Override
    public void switchAccount(Context context) {
        ((SdkApi) initProxy(getGameAppImpl())).switchAccount(context);
    }

    /**
     * The three record methods differ only in which implementation method they reach; the name and
     * map go through as given.
     */
    @Override
    public void recordAppsflyerEvent(String eventName, HashMap<String, Object> eventValues) {
        ((SdkApi) initProxy(getGameAppImpl())).recordAppsflyerEvent(eventName, eventValues);
    }

    @Override
    public void recordFacebookEvent(String eventName, HashMap<String, Object> eventValues) {
        ((SdkApi) initProxy(getGameAppImpl())).recordFacebookEvent(eventName, eventValues);
    }

    @Override
    public void recordFirebaseEvent(String eventName, HashMap<String, Object> eventValues) {
        ((SdkApi) initProxy(getGameAppImpl())).recordFirebaseEvent(eventName, eventValues);
    }

    @Override
    public void showLogEnable() {
        ((SdkApi) initProxy(getGameAppImpl())).showLogEnable();
    }

    @Override
    public void submitGameInfo(Context context, String serverId, String serverName, String roleId, String roleName
            , String roleLevel, String roleVipLevel) {
        ((SdkApi) initProxy(getGameAppImpl())).submitGameInfo(context, serverId, serverName, roleId, roleName
                , roleLevel, roleVipLevel);
    }

    /**
     * Permission results from the host are forwarded with both arrays as received.
     */
    @Override
    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        ((SdkApi) initProxy(getGameAppImpl())).onRequestPermissionResult(context, requestCode, permissions, grantResults);
    }

    /**
     * The result arrives through ValueCallback: onSuccess with a Boolean, or onFail with a code
     * and message.
     */
    @Override
    public void registerPush(Context context, String roleId, String serverId, IEASdkAPICallback.ValueCallback<Boolean> callback) {
        ((SdkApi) initProxy(getGameAppImpl())).registerPush(context, roleId, serverId, callback);
    }

    /**
     * The role tracking methods differ in parameters: login and create also take ip and port,
     * login error adds errorCode and errorMsg, and logout and update take neither.
     */
    @Override
    public void trackEventRoleLogin(Context context, String accountId, String roleId, String serverId, String vip, String level, String ip, String port) {
        ((SdkApi) initProxy(getGameAppImpl())).trackEventRoleLogin(context, accountId, roleId, serverId, vip, level, ip, port);

    }

    @Override
    public void trackEventRoleCreate(Context context, String accountId, String roleId, String serverId, String vip, String level, String ip, String port) {
        ((SdkApi) initProxy(getGameAppImpl())).trackEventRoleCreate(context, accountId, roleId, serverId, vip, level, ip, port);

    }

    @Override
    public void trackEventRoleLogout(Context context, String accountId, String roleId, String serverId, String vip, String level) {
        ((SdkApi) initProxy(getGameAppImpl())).trackEventRoleLogout(context, accountId, roleId, serverId, vip, level);

    }

    @Override
    public void trackEventRoleUpdate(Context context, String accountId, String roleId, String serverId, String vip, String level) {
        ((SdkApi) initProxy(getGameAppImpl())).trackEventRoleUpdate(context, accountId, roleId, serverId, vip, level);

    }

    @Override
    public void trackEventRoleLoginError(Context context, String accountId, String roleId, String serverId, String
            vip, String level, String ip, String port, String
                                                 errorCode, String errorMsg) {
        ((SdkApi) initProxy(getGameAppImpl())).trackEventRoleLoginError(context, accountId, roleId, serverId, vip, level, ip, port, errorCode, errorMsg);

    }

    @Override
    public void trackEventAD(String eventName, HashMap<String, Object> eventParams) {
        ((SdkApi) initProxy(getGameAppImpl())).trackEventAD(eventName, eventParams);

    }
    /**
     * 代理方法调用的处理：转发到目标对象，并抛出其原始异常
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Example: getSdkVersion() on the proxy arrives here with args null, because the method
        // has no parameters, and Method.invoke treats null as no arguments.
        try {
            return method.invoke(mTarget, args);
        } catch (InvocationTargetException exception) {
            Logger.error(exception.getMessage() + "   " + exception.getLocalizedMessage());
            throw exception.getCause();
        }
    }

    /**
     * 为目标对象创建动态代理
     */
    private Object initProxy(Object target) {
        // getInterfaces returns only the interfaces that the target's own class names directly, so
        // the cast to SdkApi works only while GameAppImpl itself declares SdkApi.
        mTarget = target;
        return Proxy.newProxyInstance(mTarget.getClass().getClassLoader(),
                mTarget.getClass().getInterfaces(), this);
    }

    /**
     * Deprecated like sdkLogout; the string comes back from the implementation through invoke.
     */
    @Override
    @Deprecated
    public String getUDID(Context context) {
        return ((SdkApi) initProxy(getGameAppImpl())).getUDID(context);
    }

    /**
     * The three openUrlByGame overloads take nothing extra, a callback for page actions, or an
     * ActivityConfig; the proxy dispatches each to the matching overload by its Method.
     */
    @Override
    public void openUrlByGame(Activity activity, String url, boolean initialPage) {
        ((SdkApi) initProxy(getGameAppImpl())).openUrlByGame(activity, url, initialPage);
    }

    @Override
    public void openUrlByGame(Activity activity, String url, boolean initialPage, IEASdkAPICallback.IActivityCallback callback) {
        ((SdkApi) initProxy(getGameAppImpl())).openUrlByGame(activity, url, initialPage, callback);
    }

    @Override
    public void openUrlByGame(Activity activity, String url, boolean initialPage, ActivityConfig config) {
        ((SdkApi) initProxy(getGameAppImpl())).openUrlByGame(activity, url, initialPage, config);
    }

    /**
     * The two uploadFile overloads differ only by mediaType; md5 and crc are forwarded as given.
     */
    @Override
    public void uploadFile(Context context, File uploadFile, String fileName, String md5, String crc, IEASdkAPICallback.ValueCallback<Object> valueCallback) {
        ((SdkApi) initProxy(getGameAppImpl())).uploadFile(context, uploadFile, fileName, md5, crc, valueCallback);

    }

    @Override
    public void uploadFile(Context context, File uploadFile, String fileName, String md5, String crc, String mediaType, IEASdkAPICallback.ValueCallback<Object> valueCallback) {
        ((SdkApi) initProxy(getGameAppImpl())).uploadFile(context, uploadFile, fileName, md5, crc, mediaType, valueCallback);
    }

    /**
     * The file details arrive as an ArchivesDetail through ValueCallback.
     */
    @Override
    public void queryFileDetail(Context context, String fileName, IEASdkAPICallback.ValueCallback<ArchivesDetail> callback) {
        ((SdkApi) initProxy(getGameAppImpl())).queryFileDetail(context,fileName,callback);
    }

    @Override
    public void startPersonHome(Context context, boolean isUserReport) {
        ((SdkApi) initProxy(getGameAppImpl())).startPersonHome(context, isUserReport);
    }

    @Override
    public void startBindAccount(Context context, IEASdkAPICallback.ISdkBindCallback isdkBindCallback) {
        ((SdkApi) initProxy(getGameAppImpl())).startBindAccount(context, isdkBindCallback);
    }

    /**
     * Results come back through ISdkGetExternalFilesCallback as a list of file states, an error
     * code, or the no-file case.
     */
    @Override
    public void getExternalFilesStatus(Activity activity, String packageName, IEASdkAPICallback.ISdkGetExternalFilesCallback callback) {
        ((SdkApi) initProxy(getGameAppImpl())).getExternalFilesStatus(activity, packageName, callback);
    }

    @Override
    public void startCustomService(Context context) {
        ((SdkApi) initProxy(getGameAppImpl())).startCustomService(context);
    }

    /**
     * The int is boxed by Method.invoke and unboxed by the proxy, like the boolean of
     * getLoginStatus.
     */
    @Override
    public int getMediaId(Context context) {
        return ((SdkApi) initProxy(getGameAppImpl())).getMediaId(context);
    }

    /**
     * Products can be named as a JSON string or as a list of ids; both report through
     * ISdkGetPurchaseProductCallback.
     */
    @Override
    public void getPurchaseProducts(Context context, String jsonList, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        ((SdkApi) initProxy(getGameAppImpl())).getPurchaseProducts(context, jsonList, callback);
    }

    @Override
    public void getPurchaseProducts(Context context, ArrayList<String> productId, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        ((SdkApi) initProxy(getGameAppImpl())).getPurchaseProducts(context, productId, callback);
    }

    @Override
    public void getPurchaseInfo(Context context, IEASdkAPICallback.ValueCallback<Boolean> callback) {
        ((SdkApi) initProxy(getGameAppImpl())).getPurchaseInfo(context, callback);
    }

    /**
     * getNDID and getSdkVersion return the implementation's string through invoke.
     */
    @Override
    public String getNDID(Context context) {
        return ((SdkApi) initProxy(getGameAppImpl())).getNDID(context);
    }

    @Override
    public String getSdkVersion() {
        return ((SdkApi) initProxy(getGameAppImpl())).getSdkVersion();
    }

    /**
     * A generic event whose values are strings only, unlike the Object maps of the record methods.
     */
    @Override
    public void tortatixTrackEvent(Context context, String eventType, Map<String, String> eventValues){
        ((SdkApi) initProxy(getGameAppImpl())).tortatixTrackEvent(context, eventType, eventValues);
    }

    /**
     * These game event methods pass a state string. All of them except the resource decoding one
     * also pass a url, an error code and a message.
     */
    @Override
    public void tortatixGameGetServerListEvent(Context context, String state, String url, String errorCode, String errorMsg){
        ((SdkApi) initProxy(getGameAppImpl())).tortatixGameGetServerListEvent(context, state, url, errorCode, errorMsg);
    }

    @Override
    public void tortatixGameResReqEvent(Context context, String state, String url, String errorCode, String errorMsg){
        ((SdkApi) initProxy(getGameAppImpl())).tortatixGameResReqEvent(context, state, url, errorCode, errorMsg);
    }

    @Override
    public void tortatixGameResDecEvent(Context context, String state){
        ((SdkApi) initProxy(getGameAppImpl())).tortatixGameResDecEvent(context, state);
    }

    @Override
    public void tortatixGameUpdateAssetEvent(Context context, String state, String url, String errorCode, String errorMsg){
        ((SdkApi) initProxy(getGameAppImpl())).tortatixGameUpdateAssetEvent(context, state, url, errorCode, errorMsg);
    }
    /**
     * The link and image shares report through ISdkFbShareCallback; the shares below it take no
     * callback, so the caller gets no result from them.
     */
    @Override
    public void shareFbLink(Context context, String linkUrl, IEASdkAPICallback.ISdkFbShareCallback isdkFbShareCallback){
        ((SdkApi) initProxy(getGameAppImpl())).shareFbLink(context, linkUrl,isdkFbShareCallback);
    }
    @Override
    public void shareFbImage(Context context, Bitmap imageBitmap,  IEASdkAPICallback.ISdkFbShareCallback isdkFbShareCallback){
        ((SdkApi) initProxy(getGameAppImpl())).shareFbImage(context, imageBitmap, isdkFbShareCallback);
    }
    @Override
    public void shareInsDynamic(Context context, Bitmap imageBitmap){
        ((SdkApi) initProxy(getGameAppImpl())).shareInsDynamic(context, imageBitmap);
    }
    @Override
    public void shareInsSnapshot(Context context, Bitmap imageBitmap){
        ((SdkApi) initProxy(getGameAppImpl())).shareInsSnapshot(context, imageBitmap);
    }
    /**
     * Takes an image, while shareLineMessage takes plain text; both are forwarded unchanged.
     */
    @Override
    public void shareLineImage(Context context, Bitmap imageBitmap) {
        ((SdkApi) initProxy(getGameAppImpl())).shareLineImage(context, imageBitmap);
    }
    @Override
    public void shareLineMessage(Context context, String message) {
        ((SdkApi) initProxy(getGameAppImpl())).shareLineMessage(context, message);
    }
}
