/*
 * Builds the payment request header, which holds the same device and session fields as Header plus
 * a gameExtraInfo string supplied by the caller. getHeaderJson fills a PayHeader with its own
 * builder, sets the extra info and serializes it with Gson, which writes the inherited Header
 * fields alongside gameExtraInfo.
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

/**
 * request header bean.
 */
public class PayHeader extends Header{

    /**
     * Serialized under the gameExtraInfo key. When null, default Gson settings leave it out of the
     * JSON.
     */
    private String gameExtraInfo;

    // 构建header, header为常用参数
    private static PayHeader getHeader(Context context) {
        // This builder repeats Header's instead of calling it, because Header's builder is private
        // and returns a plain Header. A field added to one builder must be added to the other by
        // hand.
        PayHeader head = new PayHeader();
        head.setAd_id(AppPreferences.getAdvertisingId(context));
        head.setAf_id(AppPreferences.getAppsflyerId(context));
        head.setDebug(Logger.isDebugEnabled());
        head.setDevice_id(DeviceInfo.getDeviceIdentifier(context));
        head.setDevice_language(AppInfoUtil.getDeviceLanguage());
        head.setDevice_string(AppInfoUtil.getDeviceString());
        head.setGame_id(String.valueOf(UserSession.getInstance().getGameId()));
        head.setClient_device_id(DeviceInfo.getDeviceUuid(context));
        head.setApp_version(AppInfoUtil.getAppVersion(context));
        head.setOstype(DeviceInfo.getPlatformName());
        head.setPackage_name(context.getPackageName());
        head.setPhone_system_version(AppInfoUtil.getSystemVersion());
        head.setSdk_version("6.4.1");
        head.setSource(AppPreferences.getSourceId(context));
        head.setPlatform(AppPreferences.getChannel(context));
        head.setNdid(DeviceInfo.getUuid(context));
        head.setUdid(DeviceInfo.getDfgaUdid(context));
        head.setDevice_type(AppInfoUtil.getDeviceType());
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

    /**
     * The extra info is set after the shared fields, so whatever is passed here, null included,
     * becomes gameExtraInfo.
     */
    public static String getHeaderJson(Context context, String gameExtraInfo) {
        PayHeader header = getHeader(context);
        header.setGameExtraInfo(gameExtraInfo);
        String json = new Gson().toJson(header);
        Logger.info("Request Header Info: " + json);
        return json;
    }

    public void setGameExtraInfo(String gameExtraInfo) {
        this.gameExtraInfo = gameExtraInfo;
    }

}
