/*
 * Declares the Retrofit contract that NetworkClient.getApi turns into a proxy, with one method per
 * server endpoint. Almost every method posts its map argument as form-urlencoded fields. Each
 * returns an RxJava Observable wrapping a BaseResponse whose type argument is the expected
 * payload, and with Retrofit's RxJava adapter the request is only sent once something subscribes.
 * Paths that start with a slash resolve against the host of the client's base URL and drop any
 * path that URL has. postUrl and uploadFile instead take their URL on each call.
 */
package com.tortatix.easdk_lib.api;

import com.tortatix.easdk_base.net.response.BaseResponse;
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

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * 接口定义
 */
public interface ApiService {

    /**
     * Each map entry becomes one form field. Retrofit throws while building the request if the
     * map, or any key or value in it, is null. This endpoint sits under a different path prefix
     * from most of the others.
     */
    @POST("/api/v6.2/order/getPurchaseInfo")
    @FormUrlEncoded
    Observable<BaseResponse<PurchaseInfoBean>> getPurchaseInfo(@FieldMap Map<String, String> params);

    @POST
    @FormUrlEncoded
    Observable<BaseResponse<Object>> postUrl(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Each PartMap entry becomes a part named by its key, with the RequestBody as its content. The
     * file part has to be a ready-built MultipartBody.Part, because it carries its own name and
     * content headers.
     */
    @Multipart
    @POST
    Observable<BaseResponse<UploadResult>> uploadFile(@Url String url, @PartMap Map<String,RequestBody> params, @Part MultipartBody.Part file);

    @POST("/api/v6.0/getConfig")
    @FormUrlEncoded
    Observable<BaseResponse<SdkConfigBean>> getConfig(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/debug/kg")
    @FormUrlEncoded
    Observable<BaseResponse<DebugKgBean>> getDebugKg(@FieldMap Map<String,String> params);

    /**
     * These annotations only add two literal request headers with the value 2000. They do not by
     * themselves change the 10000 ms connect and read timeouts set in NetworkClient.
     */
    @POST("/api/v6.0/login/getToken")
    @FormUrlEncoded
    @Headers(value ={"connect_timeout:2000","read_timeout:2000"})
    Observable<BaseResponse<CommonLoginBean>> getToken(@FieldMap Map<String,String> params);

    /**
     * The other login calls decode into CommonLoginBean, but this one expects DeviceStateBean.
     */
    @POST("/api/v6.0/login/quick")
    @FormUrlEncoded
    Observable<BaseResponse<DeviceStateBean>> quickLogin(@FieldMap Map<String,String> params);

    /**
     * Carries the same two timeout headers as getToken.
     */
    @POST("/api/v6.0/device/privacy/status")
    @FormUrlEncoded
    @Headers(value ={"connect_timeout:2000","read_timeout:2000"})
    Observable<BaseResponse<PrivacyStateBean>> getPrivacyStatus(@FieldMap Map<String,String> params);

    /**
     * Declared with an Object payload, like postUrl, updatePassword, setUserInfo, updateMobile and
     * saveArchive, so callers get no typed result.
     */
    @POST("/api/v6.0/device/privacy/read")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> readPrivacy(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/guest")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> guestLogin(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/third")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> thirdLogin(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/locationsList")
    @FormUrlEncoded
    Observable<BaseResponse<LocationListBean>> getLocations(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/getSmsTmp")
    @FormUrlEncoded
    Observable<BaseResponse<SMSBean>> getSmsTemplate(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/phone")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> phoneLogin(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/user/updatePassword")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> updatePassword(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/playerLogin")
    @FormUrlEncoded
    Observable<BaseResponse<PlayerLoginResultBean>> playerLogin(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/recoverGuest")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> recoverGuest(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/user/getInfo")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> getUserInfo(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/setInfo")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> setUserInfo(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/order/googleplay/init")
    @FormUrlEncoded
    Observable<BaseResponse<CreateOrderBean>> initGoogleOrder(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/order/googleplay/confirm")
    @FormUrlEncoded
    Observable<BaseResponse<GoogleConfirmOrderBean>> confirmGoogleOrder(@FieldMap Map<String,String> params);

    /**
     * Shares CommonLoginBean with the login, guest and user-info calls, so any field change in
     * that bean affects all of them.
     */
    @POST("/api/v6.0/user/bind")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> bindAccount(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/user/updateRecoverCode")
    @FormUrlEncoded
    Observable<BaseResponse<ResetRecoverBean>> updateRecoverCode(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/user/getVerificationCode")
    @FormUrlEncoded
    Observable<BaseResponse<VerificationCodeBean>> getVerificationCode(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/user/updateMobile")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> updateMobile(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/user/getEventLogs")
    @FormUrlEncoded
    Observable<BaseResponse<UserEventGetBean>> getEventLogs(@FieldMap Map<String,String> params);

    @POST("/api/v6.0/login/createGuest")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> createGuest(@FieldMap Map<String,String> params);

    @POST("/api/v6.3/archive/save")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> saveArchive(@FieldMap Map<String,String> params);

    @POST("/api/v6.3/archive/get")
    @FormUrlEncoded
    Observable<BaseResponse<ArchivesDetail>> getArchive(@FieldMap Map<String,String> params);

    /**
     * Uses the raw BaseResponse type, as registerPush does, so the payload has no compile-time
     * type and callers work with unchecked types.
     */
    @POST("/api/v6.4/push/resultNote")
    @FormUrlEncoded
    Observable<BaseResponse> pushResultNote(@FieldMap Map<String,String> params);

    @POST("/api/v6.4/push/register")
    @FormUrlEncoded
    Observable<BaseResponse> registerPush(@FieldMap Map<String,String> params);
}
