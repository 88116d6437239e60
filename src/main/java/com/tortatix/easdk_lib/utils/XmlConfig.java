package com.tortatix.easdk_lib.utils;

import android.content.Context;
import android.content.res.Resources;

import com.tortatix.easdk_base.common.ResourceUtils;

/**
 * The game's settings, read by name from the game's resources (res/values of the game). A missing
 * required name throws Resources.NotFoundException; ConfigChecker.checkXmlKeys checks them first.
 */
public final class XmlConfig {
    /**
     * These resource names form the contract with the game's res/values, and renaming one breaks
     * every game that defines it.
     */
    static final String JAVA_URL = "ea_java_url";
    static final String GATEWAY_URL = "ea_gateway_url";
    static final String CLIENT_LOG_URL = "ea_client_log_url";
    static final String LOGX_URLS = "ea_logx_urls";
    static final String MEDIA_ID = "ea_media_id";
    static final String IS_GOOGLE = "ea_is_google";
    static final String FACEBOOK_APP_ID = "facebook_app_id";
    static final String AF_DEV_KEY = "ea_af_dev_key";

    /** Required names and their resource types, as checkXmlKeys checks them. */
    static final String[][] REQUIRED = {
            {JAVA_URL, "string"}, {GATEWAY_URL, "string"}, {CLIENT_LOG_URL, "string"},
            {LOGX_URLS, "array"}, {MEDIA_ID, "integer"}, {IS_GOOGLE, "string"},
            {FACEBOOK_APP_ID, "string"}, {AF_DEV_KEY, "string"}};

    private XmlConfig() {
    }

    /** Base URL of the SDK server (Retrofit). */
    public static String getJavaUrl(Context context) {
        return ResourceUtils.getString(context, JAVA_URL);
    }

    /** Domain of the payment gateway SDK. */
    public static String getGatewayUrl(Context context) {
        return ResourceUtils.getString(context, GATEWAY_URL);
    }

    /** Client-log domain of the analytics platform. */
    public static String getClientLogUrl(Context context) {
        return ResourceUtils.getString(context, CLIENT_LOG_URL);
    }

    /** Log upload URLs of the analytics platform (a string-array). */
    public static String[] getLogxUrl(Context context) {
        return ResourceUtils.getStringArray(context, LOGX_URLS);
    }

    public static int getMediaId(Context context) {
        return ResourceUtils.getInteger(context, MEDIA_ID);
    }

    /** "true" for a Google Play build; any other value is the official (web pay) build. */
    public static boolean isGoogle(Context context) {
        // The value is trimmed first and parseBoolean ignores case, so " TRUE " counts as true. ""
        // and any other text count as false.
        return Boolean.parseBoolean(ResourceUtils.getString(context, IS_GOOGLE).trim());
    }

    /** May be empty: Facebook is then left out. */
    public static String getFacebookAppId(Context context) {
        return ResourceUtils.getString(context, FACEBOOK_APP_ID);
    }

    /** Read from Application.onCreate, before any SDK init. */
    public static String getAfDevKey(Context context) {
        return ResourceUtils.getString(context, AF_DEV_KEY);
    }

    /** Optional host of cleanUserInfo (ServerUrls.apiUrl); defaultUrl when the game sets none. */
    public static String getApiUrl(Context context, String defaultUrl) {
        String url = getOptional(context, "ea_api_url");
        // An empty value in the game's resources also counts as unset and gives defaultUrl.
        return url.isEmpty() ? defaultUrl : url;
    }

    /** Optional host of the archive upload (ServerUrls.uploadUrl); defaultUrl when the game sets none. */
    public static String getUploadUrl(Context context, String defaultUrl) {
        String url = getOptional(context, "ea_upload_url");
        return url.isEmpty() ? defaultUrl : url;
    }

    // Optional pages of the default config (SdkConfigBean.getDefault); "" when the game sets none.

    public static String getUserCenterPrivacyUrl(Context context) {
        return getOptional(context, "ea_user_center_privacy_url");
    }

    public static String getHelpPageUrl(Context context) {
        return getOptional(context, "ea_help_page_url");
    }

    public static String getCustomerServiceUrl(Context context) {
        return getOptional(context, "ea_customer_service_url");
    }

    private static String getOptional(Context context, String name) {
        // Only a missing resource maps to "". These optional names are not in REQUIRED, so
        // checkXmlKeys does not look for them.
        try {
            return ResourceUtils.getString(context, name);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
