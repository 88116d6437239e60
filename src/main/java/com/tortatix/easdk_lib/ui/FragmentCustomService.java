package com.tortatix.easdk_lib.ui;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_lib.app.AppPreferences;

/**
 * The customer-service page, at the URL the SDK config saved.
 */
public class FragmentCustomService extends FragmentWebView {

    @Override
    protected String pageUrl() {
        // Read from preferences rather than from the session's config bean.
        return AppPreferences.getCustomServiceUrl(activity);
    }

    @Override
    protected String pageTitle() {
        return ResourceUtils.getString(activity, "ea_lib_custom_service_title");
    }
}
