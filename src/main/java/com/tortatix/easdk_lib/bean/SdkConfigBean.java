package com.tortatix.easdk_lib.bean;

import android.content.Context;

import com.tortatix.easdk_lib.utils.XmlConfig;

/**
 * SDK config from the server (times = server epoch ms); also cached as JSON for the next start.
 */
public class SdkConfigBean {
    /**
     * Server epoch milliseconds. It is 0 in the default bean, so 0 means no server time is known
     * yet.
     */
    private long times;
    private String user_center_privacy_url;
    private String help_page_url;
    private String url_customer_service;
    private VersionDataBean version_data;
    private boolean pull_currency_kg;

    public SdkConfigBean() {
    }

    /**
     * Used while neither the server nor the cache has given a config: the pages the game's
     * settings name, no server time (0), no version data.
     */
    public static SdkConfigBean getDefault(Context context) {
        SdkConfigBean bean = new SdkConfigBean();
        bean.user_center_privacy_url = XmlConfig.getUserCenterPrivacyUrl(context);
        bean.help_page_url = XmlConfig.getHelpPageUrl(context);
        bean.url_customer_service = XmlConfig.getCustomerServiceUrl(context);
        // times stays 0, version_data stays null and pull_currency_kg stays false, so callers must
        // expect a null getVersionData().
        return bean;
    }

    public long getTimes() {
        return times;
    }

    public String getUserCenterPrivacyUrl() {
        return user_center_privacy_url;
    }

    public String getHelpPageUrl() {
        return help_page_url;
    }

    public String getUrlCustomerService() {
        return url_customer_service;
    }

    public VersionDataBean getVersionData() {
        return version_data;
    }

    public boolean isPullCurrencyKg() {
        return pull_currency_kg;
    }

    @Override
    public String toString() {
        // version_data is not part of the printed text.
        return "SdkConfigBean{times=" + times + ", user_center_privacy_url='" + user_center_privacy_url
                + "', help_page_url='" + help_page_url + "', url_customer_service='" + url_customer_service
                + "', pull_currency_kg=" + pull_currency_kg + '}';
    }
}
