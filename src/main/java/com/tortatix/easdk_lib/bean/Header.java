/*
 * Collects device, app, ad and session identifiers into one object and serializes it with Gson
 * into the JSON header sent with SDK requests. getHeaderJson calls the private builder, which
 * pulls each value from AppPreferences, DeviceInfo, AppInfoUtil, XmlConfig, LocaleUtil and
 * UserSession, then logs and returns the JSON. The setters serve that builder and PayHeader, which
 * fills the same fields with its own builder and adds one more. getTimeZoneShort turns the
 * device's standard UTC offset into a short signed hour string.
 */
package com.tortatix.easdk_lib.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.easdk_base.utils.AppInfoUtil;
import com.tortatix.easdk_base.utils.LocaleUtil;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.utils.XmlConfig;
import com.tortatix.easdk_lib.utils.DeviceInfo;

import java.util.Calendar;

/**
 * request header bean.
 */
public class Header {

    /**
     * Gson uses each field name as its JSON key, so renaming a field changes the request header.
     * Under default Gson settings a null String field is left out of the JSON, while the boolean
     * and long fields are always written.
     */
    private String ad_id;

    private String af_id;

    private boolean debug;

    private String device_id;

    private String device_language;

    private String device_string;

    private String game_id;

    private String client_device_id;

    private String app_version;

    private String ostype;

    private String package_name;

    private String phone_system_version;

    private String sdk_version;

    private String source;

    private String platform;

    private String ndid;

    private String udid;

    private String device_type;

    private String devicesys;

    private String deviceTimeZone;

    private String anid;

    /**
     * channelId and mediaId are both filled from the same XmlConfig media id.
     */
    private long channelId;

    private long mediaId;

    private String app_language;

    // 构建header, header为常用参数
    private static Header getHeader(Context context) {
        // Each call reads every source afresh rather than caching, so values saved to preferences
        // or the session after init appear in the next header.
        Header head = new Header();
        head.setAd_id(AppPreferences.getAdvertisingId(context));
        head.setAf_id(AppPreferences.getAppsflyerId(context));
        head.setDebug(Logger.isDebugEnabled());
        head.setDevice_id(DeviceInfo.getDeviceIdentifier(context));
        head.setDevice_language(AppInfoUtil.getDeviceLanguage());
        head.setDevice_string(AppInfoUtil.getDeviceString());
        // game_id is filled from the session game id, the one given to initEASdk.
        head.setGame_id(String.valueOf(UserSession.getInstance().getGameId()));
        head.setClient_device_id(DeviceInfo.getDeviceUuid(context));
        head.setApp_version(AppInfoUtil.getAppVersion(context));
        head.setOstype(DeviceInfo.getPlatformName());
        head.setPackage_name(context.getPackageName());
        head.setPhone_system_version(AppInfoUtil.getSystemVersion());
        // The version text is written out here and again in PayHeader and FileCache, so a version
        // change has to touch all three.
        head.setSdk_version("6.4.1");
        head.setSource(AppPreferences.getSourceId(context));
        head.setPlatform(AppPreferences.getChannel(context));
        head.setNdid(DeviceInfo.getUuid(context));
        head.setUdid(DeviceInfo.getDfgaUdid(context));
        head.setDevice_type(AppInfoUtil.getDeviceType());
        // No space is inserted, so a system version string of 12 gives Android12.
        head.setDevicesys("Android" + AppInfoUtil.getSystemVersion());
        head.setDeviceTimeZone(getTimeZoneShort());
        head.setAnid(AppInfoUtil.getAndroidId(context));
        long mediaId = XmlConfig.getMediaId(context);
        head.setMediaId(mediaId);
        head.setChannelId(mediaId);
        String language = LocaleUtil.normalize(AppInfoUtil.getAppLanguage(context));
        head.setApp_language(language);
        return head;
    }

    public static String getHeaderJson(Context context) {
        Header header = getHeader(context);
        String json = new Gson().toJson(header);
        // The whole header, identifiers included, goes to the info log on every call.
        Logger.info("Request Header Info: " + json);
        return json;
    }

    /**
     * The raw offset is found by shifting the calendar back by ZONE_OFFSET and subtracting, so the
     * difference equals ZONE_OFFSET itself. Daylight saving is not counted, because ZONE_OFFSET
     * excludes DST_OFFSET.
     */
    protected static String getTimeZoneShort() {
        Calendar cal = Calendar.getInstance();
        // The current time is read once, from the calendar, so no millisecond passes between the
        // two times and a zone west of UTC is not truncated to the hour above.
        Long currentGreenTime = cal.getTimeInMillis();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        cal.add(Calendar.MILLISECOND, -zoneOffset);
        Long time = cal.getTimeInMillis();
        Long diff = (currentGreenTime - time);
        // Integer division truncates toward zero and drops minutes: +8:00 (28800000 ms) gives 8,
        // +5:30 (19800000 ms) gives 5, and -3:30 gives -3.
        Long diffHours = diff / 3600000;
        Logger.info(String.valueOf(diffHours.intValue()));
        // Zero and positive hours get an explicit plus sign, so UTC yields +0 and UTC+8 yields +8.
        // Negative values already carry their minus sign, as in -5.
        if (diffHours.intValue() >= 0) {
            return "+" + diffHours.intValue();
        } else {
            return String.valueOf(diffHours.intValue());
        }
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAf_id(String af_id) {
        this.af_id = af_id;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_language(String device_language) {
        this.device_language = device_language;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setClient_device_id(String client_device_id) {
        this.client_device_id = client_device_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPhone_system_version(String phone_system_version) {
        this.phone_system_version = phone_system_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevicesys(String devicesys) {
        this.devicesys = devicesys;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setApp_language(String app_language) {
        this.app_language = app_language;
    }

    /**
     * Lists the fields in declaration order for logging. The request JSON does not come from here
     * but from Gson in getHeaderJson.
     */
    @Override
    public String toString() {
        return "Header{" +
                "ad_id='" + ad_id + '\'' +
                ", af_id='" + af_id + '\'' +
                ", debug=" + debug +
                ", device_id='" + device_id + '\'' +
                ", device_language='" + device_language + '\'' +
                ", device_string='" + device_string + '\'' +
                ", game_id='" + game_id + '\'' +
                ", client_device_id='" + client_device_id + '\'' +
                ", app_version='" + app_version + '\'' +
                ", ostype=" + ostype +
                ", package_name='" + package_name + '\'' +
                ", phone_system_version='" + phone_system_version + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", source='" + source + '\'' +
                ", platform=" + platform +
                ", ndid='" + ndid + '\'' +
                ", udid='" + udid + '\'' +
                ", device_type='" + device_type + '\'' +
                ", devicesys='" + devicesys + '\'' +
                ", deviceTimeZone='" + deviceTimeZone + '\'' +
                ", anid='" + anid + '\'' +
                ", channelId=" + channelId +
                ", mediaId=" + mediaId +
                '}';
    }
}
