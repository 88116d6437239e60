package com.tortatix.dfga.sdk;

import com.pwrd.framework.base.device.MiitSDKListener;

/**
 * App info one analytics task reports with; built by {@link Builder}, whose last call is builder().
 */
public class DfgaConfig {
    private int taskId;
    private int appId;
    private int channelId;
    private String taskVersion;
    private AccessType accessType;
    private boolean debugMode;
    private int mediaId;
    private String platform;
    private int oneAppId;
    private String adId;
    private String afId;
    private String clientLogDomain;
    private String[] logxDomain;
    private MiitSDKListener miitSDKListener;

    private DfgaConfig() {
    }

    public int getTaskId() {
        return taskId;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPlatform() {
        return platform;
    }

    public int getOneAppId() {
        return oneAppId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAfId() {
        return afId;
    }

    public String getClientLogDomain() {
        return clientLogDomain;
    }

    public String[] getLogxDomain() {
        return logxDomain;
    }

    public MiitSDKListener getMiitSDKListener() {
        return miitSDKListener;
    }

    public static class Builder {
        private final DfgaConfig config = new DfgaConfig();

        public Builder setTaskId(int taskId) {
            config.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            config.appId = appId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            config.channelId = channelId;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            config.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            config.accessType = accessType;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        public Builder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public Builder setOneAppId(int oneAppId) {
            config.oneAppId = oneAppId;
            return this;
        }

        public Builder setAdId(String adId) {
            config.adId = adId;
            return this;
        }

        public Builder setAfId(String afId) {
            config.afId = afId;
            return this;
        }

        public Builder setClientLogDomain(String clientLogDomain) {
            config.clientLogDomain = clientLogDomain;
            return this;
        }

        public Builder setLogxDomain(String[] logxDomain) {
            config.logxDomain = logxDomain;
            return this;
        }

        public Builder setMiitSDKListener(MiitSDKListener listener) {
            config.miitSDKListener = listener;
            return this;
        }

        public DfgaConfig builder() {
            return config;
        }
    }
}
