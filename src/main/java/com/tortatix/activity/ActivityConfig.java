package com.tortatix.activity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of one web page: request headers sent with the page, the sign info used to sign those
 * requests, and the listeners for page script messages and for the page closing.
 */
public final class ActivityConfig {
    private final Map<String, String> headInfo;
    private final String signAppId;
    private final String signKey;
    private final ActivitySDK.OnJsActionListener onJsActionListener;
    private final ActivitySDK.OnWebCloseListener onWebCloseListener;

    private ActivityConfig(Builder builder) {
        headInfo = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headInfo));
        signAppId = builder.signAppId;
        signKey = builder.signKey;
        onJsActionListener = builder.onJsActionListener;
        onWebCloseListener = builder.onWebCloseListener;
    }

    public Map<String, String> getHeadInfo() {
        return headInfo;
    }

    public String getSignAppId() {
        return signAppId;
    }

    public String getSignKey() {
        return signKey;
    }

    public ActivitySDK.OnJsActionListener getOnJsActionListener() {
        return onJsActionListener;
    }

    public ActivitySDK.OnWebCloseListener getOnWebCloseListener() {
        return onWebCloseListener;
    }

    public static class Builder {
        private final Map<String, String> headInfo = new LinkedHashMap<>();
        private String signAppId;
        private String signKey;
        private ActivitySDK.OnJsActionListener onJsActionListener;
        private ActivitySDK.OnWebCloseListener onWebCloseListener;

        public Builder() {
        }

        /**
         * Sent as a request header with every load of the page.
         */
        public Builder addHeadInfo(String key, String value) {
            headInfo.put(key, value);
            return this;
        }

        /**
         * The key never reaches the page: the page gets the app id, a timestamp and their signature.
         */
        public Builder addSignInfo(String appId, String key) {
            signAppId = appId;
            signKey = key;
            return this;
        }

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener listener) {
            onJsActionListener = listener;
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener listener) {
            onWebCloseListener = listener;
            return this;
        }

        public ActivityConfig build() {
            return new ActivityConfig(this);
        }
    }
}
