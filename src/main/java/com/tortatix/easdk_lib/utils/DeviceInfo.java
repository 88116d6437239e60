package com.tortatix.easdk_lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_lib.app.AppPreferences;

import java.util.UUID;

/**
 * Device ids. The device id is the advertising id SdkInitHelper stores; the NDID (uuid) and the
 * cache key are random UUIDs made once per install and kept in preferences. Names that stand for
 * one value return the same value.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The device_id of requests: the advertising id, or the NDID while there is none (no Play
     * services, ad tracking limited), so that a device is never sent as "".
     */
    public static String getDeviceId(Context context) {
        String adId = AppPreferences.getAdvertisingId(context);
        // An empty advertising id falls back to the NDID. The value becomes the ad id once one has
        // been stored.
        return TextUtils.isEmpty(adId) ? getUuid(context) : adId;
    }

    /** device_id of the header and the role log: the same value as getDeviceId. */
    public static String getDeviceIdentifier(Context context) {
        return getDeviceId(context);
    }

    /** Key of the login cache encryption, created on first use; never sent anywhere. */
    public static synchronized String getOrCreateUuid(Context context) {
        // The method is synchronized so that two first calls at the same moment cannot create and
        // store two different keys.
        String uuid = AppPreferences.getEncryptUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.setEncryptUuid(context, uuid);
        }
        return uuid;
    }

    /** The NDID: the id of this install, created on first use. */
    public static synchronized String getUuid(Context context) {
        // AppPreferences keeps the NDID under its device id name, not the advertising id.
        String ndid = AppPreferences.getDeviceId(context);
        if (TextUtils.isEmpty(ndid)) {
            ndid = UUID.randomUUID().toString();
            AppPreferences.setDeviceId(context, ndid);
        }
        return ndid;
    }

    /** The NDID under the name ApiRequests uses. */
    public static String getNdid(Context context) {
        return getUuid(context);
    }

    /** Unique device id of the header (client_device_id) and the gateway SDK. */
    public static String getDeviceUuid(Context context) {
        return getUuid(context);
    }

    /** udid of the header. */
    public static String getDfgaUdid(Context context) {
        return getUuid(context);
    }

    public static String getOsType() {
        return "android";
    }

    public static String getPlatformName() {
        return getOsType();
    }

    /** Channel of a non-Google build: the media id, which the header also sends as channelId. */
    public static String getChannelId(Context context) {
        // The integer media id is turned into text; for example, 1001 gives "1001".
        return String.valueOf(XmlConfig.getMediaId(context));
    }
}
