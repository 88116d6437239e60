// Stand-in for the payment gateway SDK's init parameters (billing; no registry here serves it).
package com.wellevia.gateway.core.bean.param;

public class InitParam {
    private int appId;
    private String privateKey;
    private DfgaParam dfgaParam;
    private String deviceId;
    private String domain;
    private boolean debug;

    public int getAppId() {
        return appId;
    }

    public String getDomain() {
        return domain;
    }

    /** Analytics values the gateway reports with. */
    public static class DfgaParam {
        private final String adId;
        private final String afId;
        private final int channelType;
        private final String platformId;
        private final int mediaId;
        private final String clientLogUrl;
        private final String[] logUrls;

        public DfgaParam(String adId, String afId, int channelType, String platformId, int mediaId,
                         String clientLogUrl, String[] logUrls) {
            this.adId = adId;
            this.afId = afId;
            this.channelType = channelType;
            this.platformId = platformId;
            this.mediaId = mediaId;
            this.clientLogUrl = clientLogUrl;
            this.logUrls = logUrls;
        }
    }

    public static class Builder {
        private final InitParam param = new InitParam();

        public Builder setAppId(int appId) {
            param.appId = appId;
            return this;
        }

        public Builder setPrivateKey(String privateKey) {
            param.privateKey = privateKey;
            return this;
        }

        public Builder setDfgaParam(DfgaParam dfgaParam) {
            param.dfgaParam = dfgaParam;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            param.deviceId = deviceId;
            return this;
        }

        public Builder setDomain(String domain) {
            param.domain = domain;
            return this;
        }

        public Builder setDebug(boolean debug) {
            param.debug = debug;
            return this;
        }

        public InitParam build() {
            return param;
        }
    }
}
