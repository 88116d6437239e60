/*
 * Static getters for device facts come from Build, the default Locale and the Android ID. App
 * facts come from the context's resources and its own PackageInfo. Version lookups share
 * getPackageInfo, which turns a failure into null so callers get "" or 0.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device and app facts for request headers and reports.
 */
public class AppInfoUtil {

    public static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        // This gives language and country joined by a dash, for example "en-US". When the locale
        // has no country, the result ends in a dash, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getDeviceString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        // The value is read from secure settings through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The language the app's resources are shown in. */
    public static String getAppLanguage(Context context) {
        // This reads the resources' configuration, which can differ from Locale.getDefault() used
        // by getDeviceLanguage.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getAppVersion(Context context) {
        // This returns the same value as getVersionName.
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // When the lookup fails, the result is "" rather than null.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // When the lookup fails, the result is 0.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // This looks up the app's own package with no extra flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Every exception is logged and becomes null, and the version getters map null to
            // their defaults.
            Logger.error("AppInfoUtil---package info error : " + e.getMessage());
            return null;
        }
    }
}
