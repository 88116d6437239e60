/*
 * Builds the SDK's signed HTTP requests and hands them to the ApiService taken from NetworkClient.
 * Each public method fills a string map with its own fields and then calls addCommonParams, which
 * adds game_id and a time stamp t and finally an encrypt signature over every field already in the
 * map. Methods that return an Observable leave subscribing to the caller. The void methods
 * subscribe the given ApiObserver right away. The signature reads the session key from UserSession
 * and the time offset from AppPreferences each time a request is built, and uploadArchive alone
 * signs its own key set and sends it as multipart form parts.
 */
package com.tortatix.easdk_lib.api;

import android.content.Context;

import com.tortatix.easdk_base.net.callback.ApiObserver;
import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_base.net.transformer.ResponseTransformer;
import com.tortatix.easdk_base.utils.EncryptUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.observer2.BgObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.DebugKgBean;
import com.tortatix.easdk_lib.bean.DeviceStateBean;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.bean.PurchaseInfoBean;
import com.tortatix.easdk_lib.bean.ResetRecoverBean;
import com.tortatix.easdk_lib.bean.SMSBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.bean.UploadResult;
import com.tortatix.easdk_lib.bean.UserEventGetBean;
import com.tortatix.easdk_lib.bean.VerificationCodeBean;
import com.tortatix.easdk_lib.utils.DeviceInfo;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 游戏中心http请求管理类
 */

public final class ApiRequests {

    /**
     * Looked up again on each call rather than kept in a field, so every request uses the
     * ApiService that NetworkClient returns at that moment.
     */
    private static ApiService getApiService() {
        return NetworkClient.getInstance().getApi();
    }

    /**
     * Sends only device_id plus the common fields to the getToken endpoint; the caller subscribes
     * to the returned Observable and gets a CommonLoginBean.
     */
    public static Observable<BaseResponse<CommonLoginBean>> deviceLogin(Context context) {
        Map<String, String> params = new HashMap<>(4);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        // Must come after every other put: the signature is computed over the map as it stands, so
        // a field added later would reach the server without being covered by encrypt.
        addCommonParams(context, params, true, true);
        return getApiService().getToken(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * Unlike the other methods it builds the full URL itself, reading ServerUrls.apiUrl at call
     * time, and posts through the generic postUrl endpoint; a null playerId goes out as an empty
     * player_id.
     */
    public static Observable<BaseResponse<Object>> cleanUserInfo(Context context, String playerId) {
        Map<String, String> params = new HashMap<>();
        params.put("player_id", nullToEmpty(playerId));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        return getApiService().postUrl(ServerUrls.apiUrl + "/test/cleanUserInfo", params)
                .compose(ResponseTransformer.<Object>transform(context));
    }

    /**
     * Sends device_id, player_id and code to the recoverGuest endpoint and yields a
     * CommonLoginBean; null ids or codes become empty strings, so the signature input stays
     * defined.
     */
    public static Observable<BaseResponse<CommonLoginBean>> verifyPlayerCode(Context context, String playerId,
                                                                    String code) {
        Map<String, String> params = new HashMap<>(6);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("player_id", nullToEmpty(playerId));
        params.put("code", nullToEmpty(code));
        addCommonParams(context, params, true, true);
        return getApiService().recoverGuest(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * Carries player_id, token and the caller's eventsLogged string as given; unlike most requests
     * it sends no device_id.
     */
    public static Observable<BaseResponse<UserEventGetBean>> getUserEvents(Context context, String playerId,
                                                                  String token, String eventsLogged) {
        Map<String, String> params = new HashMap<>(6);
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(token));
        params.put("events_logged", nullToEmpty(eventsLogged));
        addCommonParams(context, params, true, true);

        // Uses the context-free ResponseTransformer.transform(), as do reportRoleLog, getConfig,
        // getDebugKg and readPrivacy; the other requests pass the context.
        return getApiService().getEventLogs(params)
                .compose(ResponseTransformer.<UserEventGetBean>transform());
    }

    /**
     * 登录 ---- 手机号
     */
    public static Observable<BaseResponse<CommonLoginBean>> loginByMobile(Context context,
                                                                 String locale, String mobile, String clientAction, String password) {
        // Combines the phone number with its locale, a client_action and the password in one
        // signed map for the phoneLogin endpoint.
        Map<String, String> params = new HashMap<>(8);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("mobile", nullToEmpty(mobile));
        params.put("locale", nullToEmpty(locale));
        params.put("client_action", nullToEmpty(clientAction));
        // The password is passed through EncryptUtils.encrypt before it is stored, so both the
        // sent field and the signature input hold the encrypted form, never the plain text.
        params.put("password", nullToEmpty(EncryptUtils.encrypt(password)));
        addCommonParams(context, params, true, true);
        return getApiService().phoneLogin(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * sdk玩家账号登录 --- 会员中心登录
     */
    public static Observable<BaseResponse<PlayerLoginResultBean>> loginPlayer(Context context,
                                                                     String loginId,
                                                                     String loginType,
                                                                     String playerId,
                                                                     String token,
                                                                     String loginWay) {
        // Returns a PlayerLoginResultBean rather than the CommonLoginBean of the other logins, and
        // sends the existing token and player_id together with the login id, type and way.
        Map<String, String> params = new HashMap<>(9);
        params.put("token", nullToEmpty(token));
        params.put("login_id", nullToEmpty(loginId));
        params.put("login_type", nullToEmpty(loginType));
        params.put("player_id", nullToEmpty(playerId));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("login_way", loginWay);
        addCommonParams(context, params, true, true);
        return getApiService().playerLogin(params)
                .compose(ResponseTransformer.<PlayerLoginResultBean>transform(context));
    }

    /**
     * 第三方登录
     */
    public static Observable<BaseResponse<CommonLoginBean>> loginByThirdParty(Context context,
                                                                     String thirdId, String thirdType,
                                                                     String thirdToken,
                                                                     String thirdBirthday,
                                                                     String thirdSex,
                                                                     String thirdEmail,
                                                                     String thirdAvatar,
                                                                     String thirdUsername) {
        // All eight third-party profile fields are null-guarded, so a provider that supplies no
        // email or avatar still produces a complete, signable map.
        Map<String, String> params = new HashMap<>(12);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("third_id", nullToEmpty(thirdId));
        params.put("third_type", nullToEmpty(thirdType));
        params.put("third_token", nullToEmpty(thirdToken));
        params.put("third_birthday", nullToEmpty(thirdBirthday));
        params.put("third_sex", nullToEmpty(thirdSex));
        params.put("third_email", nullToEmpty(thirdEmail));
        params.put("third_avatar", nullToEmpty(thirdAvatar));
        params.put("third_username", nullToEmpty(thirdUsername));

        addCommonParams(context, params, true, true);

        return getApiService().thirdLogin(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * 账号合并
     */
    public static Observable<BaseResponse<CommonLoginBean>> mergeAccounts(Context context,
                                                                 String levelaId,
                                                                 String levelaType,
                                                                 String levelaToken,

                                                                 String levelbId,
                                                                 String levelbType,
                                                                 String levelbToken,
                                                                 String levelbName,
                                                                 String levelbEmail,
                                                                 String levelbBirthday,
                                                                 String levelbAvatar) {

        // The levela_ group carries three values (id, type, token) and the levelb_ group seven
        // (adding name, email, birthday and avatar); both go in one signed map to the bindAccount
        // endpoint.
        Map<String, String> params = new HashMap<>(14);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("levela_id", nullToEmpty(levelaId));
        params.put("levela_type", nullToEmpty(levelaType));
        params.put("levela_token", nullToEmpty(levelaToken));

        params.put("levelb_id", nullToEmpty(levelbId));
        params.put("levelb_type", nullToEmpty(levelbType));
        params.put("levelb_token", nullToEmpty(levelbToken));
        params.put("levelb_name", nullToEmpty(levelbName));
        params.put("levelb_email", nullToEmpty(levelbEmail));
        params.put("levelb_birthday", nullToEmpty(levelbBirthday));
        params.put("levelb_avatar", nullToEmpty(levelbAvatar));

        addCommonParams(context, params, true, true);

        return getApiService().bindAccount(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * 角色登录日志上报
     *
     * @param loginType      登录方式
     * @param deviceId       设备号
     * @param loginPlayerId  登录id玩家id playerID
     * @param loginToken     登录令牌 token
     * @param gameServerId   服务器id
     * @param gameServerName 服务器名称
     * @param gameRoleId     角色id
     * @param gameRoleName   角色名称
     * @param begin          登录开始时间
     * @param level          等级
     * @param vip            vip等级
     * @param finish         结束时间
     */
    public static Observable<BaseResponse<Object>> reportRoleLog(Context context,
                                                        String loginType,
                                                        String deviceId,
                                                        String loginPlayerId,
                                                        String loginToken,
                                                        String pushToken,
                                                        String gameServerId, String gameServerName,
                                                        String gameRoleId, String gameRoleName,
                                                        String begin, String finish,
                                                        String level, String vip) {
        // device_id comes from the caller's deviceId argument instead of DeviceInfo, and all
        // thirteen string arguments are null-guarded; note that the parameters run begin, finish,
        // then level, vip, not the order the doc lists.
        Map<String, String> params = new HashMap<>();
        params.put("login_type", nullToEmpty(loginType));
        params.put("device_id", nullToEmpty(deviceId));
        params.put("player_id", nullToEmpty(loginPlayerId));
        params.put("token", nullToEmpty(loginToken));
        params.put("push_token", nullToEmpty(pushToken));

        params.put("game_server_id", nullToEmpty(gameServerId));
        params.put("game_server_name", nullToEmpty(gameServerName));
        params.put("game_role_id", nullToEmpty(gameRoleId));
        params.put("game_role_name", nullToEmpty(gameRoleName));

        params.put("begin", nullToEmpty(begin));
        params.put("finish", nullToEmpty(finish));

        params.put("level", nullToEmpty(level));
        params.put("vip", nullToEmpty(vip));

        addCommonParams(context, params, true, true);

        // Sent to the setUserInfo endpoint with the context-free transform, so the Observable's
        // result type is inferred from the return type.
        return getApiService().setUserInfo(params)
                .compose(ResponseTransformer.transform());
    }

    /**
     * 按key排序后拼接所有参数值及会话key，再做加密得到签名
     */
    private static String signParams(Context context, Map<String, String> params) {
        // Copies the entries into a list because a HashMap has no stable order and the signature
        // needs one.
        List<Map.Entry<String, String>> entries = new ArrayList<>(params.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo orders by character code, so uppercase letters come before
                // lowercase and keys sort as, for example, appId, device_id, game_id, playerId, t,
                // type.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        // Only the values are joined, with no keys or separators; for {device_id:"abc",
        // game_id:"7", t:"1050"} the input is "abc71050" followed by the session key.
        StringBuilder signData = new StringBuilder();
        for (Map.Entry<String, String> info : entries) {
            Logger.debug("-ApiServiceManager---- key = " + info.getKey());
            // A null value counts as empty text here, matching what nullToEmpty would have stored.
            String value = info.getValue() == null ? "" : info.getValue();
            signData.append(value);

        }
        // The session key is appended last and never sent as a field, so the server can check the
        // signature only with the same key, and any change to the key changes every signature.
        signData.append(UserSession.getInstance().getSessionKey());
        return EncryptUtils.encrypt(signData.toString());
    }

    /**
     * Turns null into "" so each request field is present and the signature concatenation never
     * meets null.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }


    /**
     * 获取SDK配置
     */
    public static void getConfig(Context context, ApiObserver<SdkConfigBean> callback) {
        // Sends only ostype plus the common fields and subscribes the callback at once; the
        // SdkConfigBean arrives through ApiObserver.
        Map<String, String> params = new HashMap<>(2);
        params.put("ostype", DeviceInfo.getOsType());
        addCommonParams(context, params, true, true);
        getApiService().getConfig(params)
                .compose(ResponseTransformer.<SdkConfigBean>transform())
                .subscribe(callback);
    }

    /**
     * 封号检测
     */
    public static void getDeviceState(Context context, String token, ApiObserver<DeviceStateBean> callback) {
        // Posts token and device_id to the quickLogin endpoint and delivers a DeviceStateBean to
        // the callback.
        Map<String, String> params = new HashMap<>(4);
        params.put("token", nullToEmpty(token));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        getApiService().quickLogin(params)
                .compose(ResponseTransformer.<DeviceStateBean>transform(context))
                .subscribe(callback);
    }

    /**
     * 更新找回密码code
     */
    public static void updateRecoverCode(Context context, String playerId, String token, ApiObserver<ResetRecoverBean> callback) {
        // Needs the current player_id and token; the ResetRecoverBean result goes to the callback.
        Map<String, String> params = new HashMap<>(5);
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(token));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);

        getApiService().updateRecoverCode(params)
                .compose(ResponseTransformer.<ResetRecoverBean>transform(context))
                .subscribe(callback);
    }

    /**
     * Requests one archive by filename for the given player and token; the ArchivesDetail result
     * goes to the callback.
     */
    public static void getArchive(Context context, String playerId, String token, String fileName, ApiObserver<ArchivesDetail> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(token));
        params.put("filename", nullToEmpty(fileName));
        addCommonParams(context, params, true, true);
        getApiService().getArchive(params)
                .compose(ResponseTransformer.<ArchivesDetail>transform(context))
                .subscribe(callback);
    }

    /**
     * Signs its own four-field set instead of using addCommonParams, so no game_id, device_id or
     * common fields are added and the keys are camelCase.
     */
    public static void uploadArchive(Context context, String playerId, String fileName, String mimeType, File file, ApiObserver<UploadResult> callback) {
        Map<String, String> params = new HashMap<>(5);
        params.put("playerId", nullToEmpty(playerId));
        // appId carries the session's game id, the value the other requests send as game_id.
        params.put("appId", "" + UserSession.getInstance().getGameId());
        params.put("type", "archive");
        // Same time formula as addRequestParams: local clock plus the offset from AppPreferences,
        // e.g. 1000 + 50 gives "1050".
        params.put("t", "" + (System.currentTimeMillis() + AppPreferences.getTimeDValue(context)));
        // Sorted keys are appId, playerId, t, type, so with appId "7", playerId "p1" and t "1050"
        // the signed text is "7p11050archive" plus the session key.
        String signature = signParams(context, params);

        // Each field becomes a plain form part with no media type; the parts reuse the values from
        // params so the sent text matches what was signed.
        RequestBody playerIdPart = RequestBody.create(null, nullToEmpty(playerId));
        RequestBody appIdPart = RequestBody.create(null, nullToEmpty(params.get("appId")));
        RequestBody typePart = RequestBody.create(null, nullToEmpty(params.get("type")));
        RequestBody timePart = RequestBody.create(null, nullToEmpty(params.get("t")));
        RequestBody encryptPart = RequestBody.create(null, nullToEmpty(signature));
        Map<String, RequestBody> paramsMap = new HashMap<>(5);

        paramsMap.put("playerId", playerIdPart);
        paramsMap.put("appId", appIdPart);
        paramsMap.put("type", typePart);
        paramsMap.put("t", timePart);
        paramsMap.put("encrypt", encryptPart);
        // The file goes under the form field "files" with the caller's fileName, and its media
        // type comes from parsing mimeType.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("files",
                fileName, RequestBody.create(MediaType.parse(mimeType), file));

        // Posts to a full URL built from ServerUrls.uploadUrl at call time, with the UploadResult
        // passed to the callback.
        getApiService().uploadFile(ServerUrls.uploadUrl + "/api/upload", paramsMap, filePart)
                .compose(ResponseTransformer.<UploadResult>transform(context))
                .subscribe(callback);
    }

    /**
     * Both the new and the old password are encrypted before storing, the old one under the key
     * old_pswd, and login_id, player_id and token identify the account.
     */
    public static void updatePassword(Context context, String loginId, String password, String oldPassword, String playerId, String token, ApiObserver<Object> callback) {
        Map<String, String> params = new HashMap<>(9);
        params.put("login_id", nullToEmpty(loginId));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("password", nullToEmpty(EncryptUtils.encrypt(password)));
        params.put("old_pswd", nullToEmpty(EncryptUtils.encrypt(oldPassword)));
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(token));
        addCommonParams(context, params, true, true);
        getApiService().updatePassword(params)
                .compose(ResponseTransformer.<Object>transform(context))
                .subscribe(callback);
    }

    /**
     * productInfo is dereferenced for four fields, so it must be non-null; the order is created on
     * the server before any purchase flow and its CreateOrderBean goes to the callback.
     */
    public static void createOrder(Context context,
                                   String playerId,
                                   String loginToken,
                                   String gameServerId,
                                   String gameRoleId,
                                   String gameOrderId,
                                   Product productInfo,
                                   String gameAllotUrl,
                                   String gamePassThroughInfo,
                                   ApiObserver<CreateOrderBean> callback) {
        Map<String, String> params = new HashMap<>(15);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        // device_info is the JSON form of the device description from GWSdkPlatform, and like
        // every field it is part of the signature input.
        params.put("device_info", GWSdkPlatform.getInstance().getGWAndroidDeviceInfo(context).toJson());
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(loginToken));
        params.put("game_server_id", nullToEmpty(gameServerId));
        params.put("game_role_id", nullToEmpty(gameRoleId));
        params.put("game_order_id", nullToEmpty(gameOrderId));
        // pay_type is fixed, the same value confirmGoogleOrder sends.
        params.put("pay_type", "googleplay");
        params.put("product_id", nullToEmpty(productInfo.getProductId()));
        params.put("product_price", nullToEmpty(productInfo.getSymbolPrice()));
        // Appending "" converts the getPrice() value to its string form.
        params.put("product_price_micros", nullToEmpty(productInfo.getPrice() + ""));
        params.put("product_price_currency", nullToEmpty(productInfo.getCurrency()));
        params.put("game_allot_url", nullToEmpty(gameAllotUrl));
        params.put("game_pass_through_info", nullToEmpty(gamePassThroughInfo));
        addCommonParams(context, params, true, true);
        getApiService().initGoogleOrder(params)
                .compose(ResponseTransformer.<CreateOrderBean>transform(context))
                .subscribe(callback);

    }

    /**
     * Stores archive metadata (url, md5 and crc as the caller supplies them) under filename for
     * the player; nothing here uploads the file itself.
     */
    public static void saveArchive(Context context, String playerId, String token, String fileName, String url, String md5, String crc, ApiObserver<Object> callback) {
        Map<String, String> params = new HashMap<>(10);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(token));
        params.put("filename", nullToEmpty(fileName));
        params.put("url", nullToEmpty(url));
        params.put("md5", nullToEmpty(md5));
        params.put("crc", nullToEmpty(crc));
        addCommonParams(context, params, true, true);
        getApiService().saveArchive(params)
                .compose(ResponseTransformer.<Object>transform(context))
                .subscribe(callback);
    }

    /**
     * Sends the order id from the server with the role, server, currency and google_sign values to
     * confirmGoogleOrder, and passes the GoogleConfirmOrderBean to the callback.
     */
    public static void confirmGoogleOrder(Context context,
                                          String playerId,
                                          String loginToken,
                                          String orderId,
                                          String gameRoleId,
                                          String gameServerId,
                                          String googleSign,
                                          String productPriceCurrency,
                                          ApiObserver<GoogleConfirmOrderBean> callback) {
        Map<String, String> params = new HashMap<>(10);
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(loginToken));
        params.put("order_id", nullToEmpty(orderId));
        params.put("pay_type", "googleplay");
        params.put("game_role_id", nullToEmpty(gameRoleId));
        params.put("game_server_id", nullToEmpty(gameServerId));
        params.put("google_sign", googleSign);
        params.put("product_price_currency", nullToEmpty(productPriceCurrency));
        addCommonParams(context, params, true, true);
        getApiService().confirmGoogleOrder(params)
                .compose(ResponseTransformer.<GoogleConfirmOrderBean>transform(context))
                .subscribe(callback);
    }

    /**
     * Always asks for game_id; the flags only control t and encrypt, and each shown call passes
     * true for both.
     */
    private static void addCommonParams(Context context, Map<String, String> params, boolean addT, boolean addEncrypt) {
        addRequestParams(context, params, true, addT, addEncrypt);
    }

    /**
     * Adds fields in the order game_id, t, encrypt; encrypt must be last so the signature covers
     * game_id and t.
     */
    private static void addRequestParams(Context context, Map<String, String> params, boolean addGameId, boolean addT, boolean addEncrypt) {

        if (addGameId) {
            // The session's game id goes as text; "" + int never gives null.
            params.put("game_id", "" + UserSession.getInstance().getGameId());
        }

        // t is the local clock shifted by the stored offset, e.g. clock 1000 and offset 50 give
        // "1050".
        if (addT) {
            params.put("t", "" + (System.currentTimeMillis() + AppPreferences.getTimeDValue(context)));
            // These logs read the clock again, so the printed times can differ by a few
            // milliseconds from the t that was put.
            Logger.debug("-ApiServiceManager-currentTime = " + System.currentTimeMillis());
            Logger.debug("-ApiServiceManager-serverTime = " + (System.currentTimeMillis() + AppPreferences.getTimeDValue(context)));
        }

        if (addEncrypt) {
            // The signature is computed before the put, so the encrypt field itself is not part of
            // its own input.
            params.put("encrypt", signParams(context, params));
        }

    }

    /**
     * 设备绑定
     */
    public static Observable<BaseResponse<CommonLoginBean>> deviceBind(Context context) {
        // Same field set as deviceLogin and createGuestAccount, only device_id plus common fields,
        // but sent to the guestLogin endpoint.
        Map<String, String> params = new HashMap<>(4);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        return getApiService().guestLogin(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * 用户代表登录
     */
    public static Observable<BaseResponse<CommonLoginBean>> loginByToken(Context context, String playerId, String token) {
        // Identifies the user only by player_id and token, with no device_id, and returns a fresh
        // CommonLoginBean through the getUserInfo endpoint.
        Map<String, String> params = new HashMap<>(5);
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(token));
        addCommonParams(context, params, true, true);
        return getApiService().getUserInfo(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * 修改手机
     */
    public static Observable<BaseResponse<Object>> changePhone(
            Context context,
            String old_phone,
            String old_phone_locale,
            String old_phone_smsCode,
            String new_phone,
            String new_phone_locale,
            String new_phone_smsCode,
            String player_id,
            String token) {
        // Carries two parallel triples of phone, locale and SMS code, the old ones and the new
        // ones, plus the device and the session's player_id and token.
        Map<String, String> params = new HashMap<>(10);
        params.put("device_id", DeviceInfo.getDeviceId(context));

        params.put("old_phone", nullToEmpty(old_phone));
        params.put("old_phone_locale", nullToEmpty(old_phone_locale));
        params.put("old_phone_smsCode", nullToEmpty(old_phone_smsCode));

        params.put("new_phone", nullToEmpty(new_phone));
        params.put("new_phone_locale", nullToEmpty(new_phone_locale));
        params.put("new_phone_smsCode", nullToEmpty(new_phone_smsCode));

        params.put("player_id", nullToEmpty(player_id));
        params.put("token", nullToEmpty(token));
        addCommonParams(context, params, true, true);
        return getApiService().updateMobile(params)
                .compose(ResponseTransformer.<Object>transform(context));
    }

    /**
     * Identifies the device by the ndid from DeviceInfo.getNdid instead of device_id, and uses the
     * context-free transform.
     */
    public static void getDebugKg(Context context, ApiObserver<DebugKgBean> callback) {
        Map<String, String> params = new HashMap<>(4);
        params.put("ndid", DeviceInfo.getNdid(context));
        addCommonParams(context, params, true, true);
        getApiService().getDebugKg(params)
                .compose(ResponseTransformer.<DebugKgBean>transform())
                .subscribe(callback);
    }

    /**
     * Sends player_id, token and device_id; the PurchaseInfoBean result goes to the callback.
     */
    public static void getPurchaseInfo(Context context, String playerId, String loginToken, ApiObserver<PurchaseInfoBean> callback) {
        Map<String, String> params = new HashMap<>(6);
        params.put("player_id", nullToEmpty(playerId));
        params.put("token", nullToEmpty(loginToken));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        getApiService().getPurchaseInfo(params)
                .compose(ResponseTransformer.<PurchaseInfoBean>transform(context))
                .subscribe(callback);
    }

    /**
     * Links the push token to a player, role and server; the callback is a raw ApiObserver, so its
     * result type is not checked at compile time.
     */
    public static void registerPush(Context context,
                                    String loginToken,
                                    String loginPlayerId,
                                    String gameRoleId,
                                    String gameServerId,
                                    String pushToken,
                                    ApiObserver callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(loginToken));
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("player_id", nullToEmpty(loginPlayerId));
        params.put("game_role_id", nullToEmpty(gameRoleId));
        params.put("game_server_id", nullToEmpty(gameServerId));
        params.put("push_token", nullToEmpty(pushToken));
        addCommonParams(context, params, true, true);

        // transform(context) here has no type argument, so the result type is left to inference
        // from the raw observer.
        getApiService().registerPush(params).compose(ResponseTransformer.transform(context)).subscribe(callback);
    }

    /**
     * Same fields as deviceLogin but sent to the createGuest endpoint.
     */
    public static Observable<BaseResponse<CommonLoginBean>> createGuestAccount(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);

        return getApiService().createGuest(params)
                .compose(ResponseTransformer.<CommonLoginBean>transform(context));
    }

    /**
     * Sends locale and mobile with device_id to the getSmsTemplate endpoint and yields an SMSBean.
     */
    public static Observable<BaseResponse<SMSBean>> sendSmsCode(Context context, String mobileLocale, String mobile) {
        Map<String, String> params = new HashMap<>(6);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("locale", nullToEmpty(mobileLocale));
        params.put("mobile", nullToEmpty(mobile));
        addCommonParams(context, params, true, true);
        return getApiService().getSmsTemplate(params)
                .compose(ResponseTransformer.<SMSBean>transform(context));
    }

    /**
     * Asks for the privacy state tied to device_id and delivers a PrivacyStateBean to the
     * callback.
     */
    public static void getPrivacyStatus(Context context, ApiObserver<PrivacyStateBean> callback) {
        Map<String, String> params = new HashMap<>(4);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        getApiService().getPrivacyStatus(params)
                .compose(ResponseTransformer.<PrivacyStateBean>transform(context))
                .subscribe(callback);
    }

    /**
     * Has no fields of its own, so the map holds only game_id, t and encrypt; calling
     * addRequestParams with all flags true gives the same result as addCommonParams.
     */
    public static Observable<BaseResponse<LocationListBean>> getLocationList(Context context) {

        Map<String, String> params = new HashMap<>(3);
        addRequestParams(context, params, true, true, true);
        return getApiService().getLocations(params)
                .compose(ResponseTransformer.<LocationListBean>transform(context));
    }

    /**
     * Unlike sendSmsCode it sends no device_id, only locale and mobile plus the common fields.
     */
    public static Observable<BaseResponse<VerificationCodeBean>> getVerificationCode(Context context, String locale, String mobile) {
        Map<String, String> params = new HashMap<>(5);
        params.put("locale", nullToEmpty(locale));
        params.put("mobile", nullToEmpty(mobile));
        addCommonParams(context, params, true, true);

        return getApiService().getVerificationCode(params)
                .compose(ResponseTransformer.<VerificationCodeBean>transform(context));
    }

    /**
     * Tied to device_id only, with the context-free transform; the callback gets an untyped Object
     * result.
     */
    public static void readPrivacy(Context context, ApiObserver<Object> callback) {
        Map<String, String> params = new HashMap<>(4);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        addCommonParams(context, params, true, true);
        getApiService().readPrivacy(params)
                .compose(ResponseTransformer.<Object>transform())
                .subscribe(callback);
    }

    /**
     * Takes no callback; the outcome is only logged, so the caller cannot learn whether the report
     * was sent.
     */
    public static void reportPushClick(Context context, final String pushId, String pushToken) {
        Map<String, String> params = new HashMap<>();
        params.put("push_token", pushToken);

        params.put("push_id", pushId);
        addCommonParams(context, params, true, true);

        // An anonymous BgObserver receives the result; success and failure both just write an info
        // log line with the push id or the error message.
        getApiService().pushResultNote(params).compose(ResponseTransformer.transform(context)).subscribe(new BgObserver() {
            @Override
            protected String setTag() {
                // The tag is the context's toString() value, so requests from the same context
                // share one tag.
                return context.toString();
            }

            @Override
            protected void onSuccess(Object o) {
                Logger.info("push 点击事件上报成功 " + pushId);
            }

            @Override
            protected void onError(int code, String message) {
                Logger.info("push 点击事件上报失败 " + message);
            }
        });
    }
}
