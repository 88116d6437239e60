/*
 * Stores and reads this SDK's persistent app values, such as identifiers, tokens, URLs, flags,
 * time values and an update download size, all as key/value pairs in one private SharedPreferences
 * file. Every accessor opens that same file through the application context, so the Context a
 * caller passes only has to reach its application. Getters return a fixed default when a key was
 * never written, and that default differs per key. Setters write with either apply, which updates
 * memory at once and saves to disk in the background, or commit, which saves synchronously on the
 * calling thread. Neither kind of setter checks whether the write succeeded.
 */
package com.tortatix.easdk_lib.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/** App preferences */
public class AppPreferences {
  /**
   * Returns "" when no value was ever stored, so a caller cannot tell "never set" apart from a
   * stored empty string.
   */
  public static String getEncryptUuid(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_ENCRYPT_UUID, "");
  }

  /**
   * Uses apply, so a getter called right after sees the new value even if the disk write has not
   * finished yet.
   */
  public static void setEncryptUuid(Context context,String uuid) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putString(PREFERENCE_PARAM_ENCRYPT_UUID, uuid).apply();
  }

  /**
   * Returns null, not an empty set, when the key is absent, so callers must null-check. The set
   * that getStringSet returns must not be modified in place. Copy it, change the copy, then pass
   * the copy to setRoleCreateMsg.
   */
  public static Set<String> getRoleCreateMsg(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getStringSet(PREFERENCE_PARAM_ROLE_CREATE_MSG, null);
  }

  /**
   * Passing null to putStringSet removes the key, after which getRoleCreateMsg returns null again.
   */
  public static void setRoleCreateMsg(Context context,Set<String> value) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putStringSet(PREFERENCE_PARAM_ROLE_CREATE_MSG, value).apply();
  }

  /**
   * Defaults to null, unlike getAdvertisingId, which reads a separate key and defaults to "". A
   * null result here therefore means this key was never written.
   */
  public static String getRealTimeAdvertisingId(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_REAL_TIME_ADVERTISING_ID, null);
  }

  public static void setRealTimeAdvertisingId(Context context, String value) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putString(PREFERENCE_PARAM_REAL_TIME_ADVERTISING_ID, value).apply();
  }

  /**
   * Stored as a long. getApkUpdateDownloadSize reads back 0 when nothing was saved, so 0 and
   * "never saved" look the same.
   */
  public static void setApkUpdateDownloadSize(Context context, long value) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putLong(PREFERENCE_PARAM_APK_UPDATE_DOWNLOAD_SIZE, value).apply();
  }

  public static long getApkUpdateDownloadSize(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getLong(PREFERENCE_PARAM_APK_UPDATE_DOWNLOAD_SIZE, 0L);
  }

  /**
   * Begin and finish times are stored as opaque strings and never parsed here. Their getters
   * return "" when unset.
   */
  public static void setBeginTime(Context context, String value) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putString(PREFERENCE_PARAM_BEGIN_TIME, value).apply();
  }

  public static void setFinishTime(Context context, String value) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putString(PREFERENCE_PARAM_FINISH_TIME, value).apply();
  }

  public static String getBeginTime(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_BEGIN_TIME, "");
  }

  public static String getFinishTime(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_FINISH_TIME, "");
  }

  /**
   * Uses commit, so this call blocks the calling thread until the file is written. The boolean
   * result is dropped.
   */
  public static void setTimeDValue(Context context, long timeDValue) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putLong(PREFERENCE_PARAM_TIME_D_VALUE, timeDValue).commit();
  }

  public static long getTimeDValue(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // -1 is returned when nothing was stored. A stored -1 is indistinguishable from that case
    // unless a caller checks the key through getAllPreferences.
    return preferences.getLong(PREFERENCE_PARAM_TIME_D_VALUE, -1L);
  }

  /**
   * 设置渠道
   * @param context
   * @param channel
   */
  public static void setChannel(Context context, String channel) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    preferences.edit().putString(PREFERENCE_PARAM_CHANNEL, channel).apply();
  }

  /**
   * 获取渠道
   * @param context
   * @return
   */
  public static String getChannel(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_CHANNEL, "");
  }

  /**
   * 设置启动回档，时长值
   * @param context
   * @param startTimeRecover
   */
  public static void setStartTimeRecover(Context context, long startTimeRecover) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Written with apply, while the other long time value, setTimeDValue, uses commit.
    preferences.edit().putLong(PREFERENCE_PARAM_START_TIME_RECOVER, startTimeRecover).apply();
  }

  /**
   * 获取启动回档，时长值
   * @param context
   * @return
   */
  public static long getStartTimeRecover(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Like getTimeDValue, this falls back to -1 when the key is absent.
    return preferences.getLong(PREFERENCE_PARAM_START_TIME_RECOVER, -1L);
  }

  /**
   * 设置用户协议地址
   * @param context
   * @param agreementUrl
   */
  public static void setAgreementUrl(Context context, String agreementUrl) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // commit makes the URL durable before the call returns, at the cost of disk I/O on the calling
    // thread.
    preferences.edit().putString(PREFERENCE_PARAM_AGREEMENT_URL, agreementUrl).commit();
  }

  /**
   * 获取用户协议地址
   * @param context
   * @return
   */
  public static String getAgreementUrl(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_AGREEMENT_URL, "");
  }

  /**
   * 设置恢复码
   *
   * @param context
   * @param recoverCode
   */
  public static void setRecoverCode(Context context, String recoverCode) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // A synchronous commit, so the code is on disk before any later read, even after a process
    // restart.
    preferences.edit().putString(PREFERENCE_PARAM_RECOVER_CODE, recoverCode).commit();
  }

  /**
   * 获取恢复码
   *
   * @param context
   * @return
   */
  public static String getRecoverCode(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_RECOVER_CODE, "");
  }

  /**
   * 设置推送token
   *
   * @param context
   * @param fcmToken
   */
  public static void setFcmToken(Context context, String fcmToken) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Token is stored with commit. getFcmToken returns "" until this has run at least once.
    preferences.edit().putString(PREFERENCE_PARAM_FCM_TOKEN, fcmToken).commit();
  }

  /**
   * 获取推送token
   *
   * @param context
   * @return
   */
  public static String getFcmToken(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_FCM_TOKEN, "");
  }

  /**
   * 获取是否显示隐私数据信息
   * @param context
   * @return
   */
  public static boolean getShowPrivacyFlag(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Defaults to true, so an absent key reads as "show". Only hasShowPrivacyFlag can tell whether
    // a value was actually stored.
    return preferences.getBoolean(PREFERENCE_PARAM_SHOW_PRIVACY_FLAG, true);
  }

  /**
   * 清除是否显示隐私数据信息标记
   * @param context
   */
  public static void clearShowPrivacyFlag(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Removing the key, rather than storing false, makes getShowPrivacyFlag fall back to true and
    // hasShowPrivacyFlag return false.
    preferences.edit().remove(PREFERENCE_PARAM_SHOW_PRIVACY_FLAG).apply();
  }

  /**
   * 设置 Appsflyer id
   * @param context
   * @param appsflyerId
   */
  public static void setAppsflyerId(Context context, String appsflyerId) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Stored synchronously with commit. The getter returns "" when unset.
    preferences.edit().putString(PREFERENCE_PARAM_APPSFLYER_ID, appsflyerId).commit();
  }

  /**
   * 获取 Appsflyer id
   * @param context
   * @return
   */
  public static String getAppsflyerId(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_APPSFLYER_ID, "");
  }

  /**
   * 设置 广告 id
   * @param context
   * @param advertisingId
   */
  public static void setAdvertisingId(Context context, String advertisingId) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Written with commit. This key is separate from the real-time advertising id key, so the two
    // values never overwrite each other.
    preferences.edit().putString(PREFERENCE_PARAM_ADVERTISING_ID, advertisingId).commit();
  }

  /**
   * 获取 广告 id
   * @param context
   * @return
   */
  public static String getAdvertisingId(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_ADVERTISING_ID, "");
  }

  /**
   * 设置自定义客服对应的地址
   * @param context
   * @param customServiceUrl
   */
  public static void setCustomServiceUrl(Context context, String customServiceUrl) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Written with apply. getCustomServiceUrl returns "" until this has been called.
    preferences.edit().putString(PREFERENCE_PARAM_CUSTOM_SERVICE_URL, customServiceUrl).apply();
  }

  /**
   * 获取自定义客服对应的地址
   * @param context
   * @return
   */
  public static String getCustomServiceUrl(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_CUSTOM_SERVICE_URL, "");
  }

  /**
   * 是否有隐私数据信息标记
   * @param context
   * @return
   */
  public static boolean hasShowPrivacyFlag(Context context) {
    // Checks the key in the full getAll map because getShowPrivacyFlag cannot distinguish absent
    // from a stored true. This copies every entry in the file on each call.
    return getAllPreferences(context).containsKey(PREFERENCE_PARAM_SHOW_PRIVACY_FLAG);
  }

  /**
   * 标记是否自动登录
   * @param context
   * @param flag
   */
  public static void setAutoLoginFlag(Context context, boolean flag) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Written with apply. getAutoLoginFlag treats a missing key as true, so auto-login counts as
    // on until false is stored.
    preferences.edit().putBoolean(PREFERENCE_PARAM_AUTO_LOGIN_FLAG, flag).apply();
  }

  public static boolean getAutoLoginFlag(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getBoolean(PREFERENCE_PARAM_AUTO_LOGIN_FLAG, true);
  }

  /**
   * 获取 source id
   *
   * @param context
   * @return
   */
  public static String getSourceId(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Returns "" when the source id key has never been written.
    return preferences.getString(PREFERENCE_PARAM_SOURCE_ID, "");
  }

  /**
   * 获取所有存储的信息
   * @param context
   * @return
   */
  public static Map<String, ?> getAllPreferences(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // The returned map holds every key in the file. It must not be modified, and changing it does
    // not write anything back.
    return preferences.getAll();
  }

  /**
   * 获取手机设备id
   * @param context
   * @return
   */
  public static String getDeviceId(Context context) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    return preferences.getString(PREFERENCE_PARAM_DEVICE_ID, "");
  }

  public static void setDeviceId(Context context, String deviceId) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
    // Uses commit, so the id is on disk before this returns.
    preferences.edit().putString(PREFERENCE_PARAM_DEVICE_ID, deviceId).commit();
  }

  /**
   * Name of the one preferences file shared by every accessor above. Keys must therefore be unique
   * across all the constants below.
   */
  private static final String PREFERENCES_APP_INFO = "preference_app_info";

  private static final String PREFERENCE_PARAM_DEVICE_ID = "preference_param_device_id";
  private static final String PREFERENCE_PARAM_AGREEMENT_URL = "preference_param_agreement_url";
  private static final String PREFERENCE_PARAM_RECOVER_CODE = "preference_param_recover_code";
  private static final String PREFERENCE_PARAM_FCM_TOKEN = "preference_param_fcm_token";
  private static final String PREFERENCE_PARAM_SHOW_PRIVACY_FLAG = "preference_param_show_privacy_flag";
  private static final String PREFERENCE_PARAM_APPSFLYER_ID = "preference_param_appsflyer_id";
  private static final String PREFERENCE_PARAM_ADVERTISING_ID = "preference_param_advertising_id";
  private static final String PREFERENCE_PARAM_REAL_TIME_ADVERTISING_ID = "preference_param_real_time_advertising_id";
  private static final String PREFERENCE_PARAM_CHANNEL = "preference_param_channel";
  private static final String PREFERENCE_PARAM_SOURCE_ID = "preference_param_source_id";
  private static final String PREFERENCE_PARAM_ENCRYPT_UUID = "preference_param_encrypt_uuid";
  private static final String PREFERENCE_PARAM_CUSTOM_SERVICE_URL = "preference_param_custom_service_url";
  private static final String PREFERENCE_PARAM_ROLE_CREATE_MSG = "preference_param_role_create_msg";
  private static final String PREFERENCE_PARAM_AUTO_LOGIN_FLAG = "preference_param_auto_login_flag";
  private static final String PREFERENCE_PARAM_START_TIME_RECOVER = "preference_param_start_time_recover";
  private static final String PREFERENCE_PARAM_APK_UPDATE_DOWNLOAD_SIZE = "preference_param_apk_update_download_size";
  private static final String PREFERENCE_PARAM_TIME_D_VALUE = "preference_param_time_d_value";
  private static final String PREFERENCE_PARAM_BEGIN_TIME = "preference_param_begin_time";
  private static final String PREFERENCE_PARAM_FINISH_TIME = "preference_param_finish_time";
}
