/*
 * Runs the SDK startup sequence after a device id is known: analytics initialization, start and
 * open reports, ad tracker setup, pending deep links, then configuration from a disk cache or
 * defaults, gateway initialization and the init-finished callback. Asynchronous stages hand off
 * through InitStep or a Runnable, and the cache is read on a background thread but applied on the
 * UI thread, so the Context passed in must be an Activity. State is shared through the UserSession
 * singleton, the static ServerUrls fields and AppPreferences; the inited flag set by
 * markInitialized makes initGateway skip on later runs.
 */
package com.tortatix.easdk_lib.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.ad_statistics.AdTracker;
import com.tortatix.easdk_base.utils.CryptoUtils;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ThreadUtils;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.GameEventRecorder;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.api.ServerUrls;
import com.tortatix.easdk_lib.observer.DebugKgObserver;
import com.tortatix.easdk_lib.observer.SdkConfigObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.app.FileCache;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.deeplink.DeepLinks;
import com.tortatix.easdk_lib.utils.DeviceInfo;
import com.tortatix.easdk_lib.utils.XmlConfig;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.param.InitParam;

public final class SdkInitHelper {

    /**
     * The device id is saved only when non-empty, so an empty id from getOrCreateDeviceId leaves
     * any previously saved id in place.
     */
    static void continueInit(final Context c, final IEASdkAPICallback.ISdkInitCallback callback, String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            saveDeviceId(c, deviceId);
        }

        runDfgaInit(c, new InitStep() {
            @Override
            public void onReady() {
                // Runs only after both analytics stages have reported ready, so these start events
                // and the open report reach initialized reporters.
                DfgaReporter.reportStartSdk(c);
                DfgaReporter.reportStartGame(c);

                initAdSdks(c);
                AdEventReporter.reportOpen(c);
                DeepLinks.dispatchPendingDeepLink(c);

                // Config loading comes last, so the init callback fires only after the ad SDKs are
                // set up.
                initFromCache(c, callback);
            }
        });

    }

    /**
     * apiUrl and uploadUrl pass their current value to XmlConfig as the fallback, while the other
     * four are replaced outright; initGateway reads psUrl, clientLogUrl and logUrls, so this must
     * run before it.
     */
    static void applyUrlConfig(Context c) {
        ServerUrls.mapiUrl = XmlConfig.getJavaUrl(c);
        ServerUrls.psUrl = XmlConfig.getGatewayUrl(c);
        ServerUrls.clientLogUrl = XmlConfig.getClientLogUrl(c);
        ServerUrls.logUrls = XmlConfig.getLogxUrl(c);
        ServerUrls.apiUrl = XmlConfig.getApiUrl(c, ServerUrls.apiUrl);
        ServerUrls.uploadUrl = XmlConfig.getUploadUrl(c, ServerUrls.uploadUrl);
    }

    public static void applyConfigBean(Context c, SdkConfigBean bean) {
        // A null context or bean does nothing, leaving earlier preferences and session values
        // unchanged.
        if (c == null || bean == null) {
            return;
        }

        //获取个人信息协议地址
        AppPreferences.setAgreementUrl(
                c,
                TextUtils.isEmpty(bean.getUserCenterPrivacyUrl()) ?
                        "https://static.portal.example/privacy/protocolList/protocolList.html"
                        : bean.getUserCenterPrivacyUrl()
        );

        //帮助页地址
        UserSession.getInstance().setHelpPageUrl(
                TextUtils.isEmpty(bean.getHelpPageUrl()) ?
                        "https://static.portal.example/help/help_zh-TW.html"
                        : bean.getHelpPageUrl()
        );
        // Unlike the agreement and help URLs, which fall back to fixed defaults, an empty customer
        // service URL keeps whatever was stored before.
        if (!TextUtils.isEmpty(bean.getUrlCustomerService())) {
            AppPreferences.setCustomServiceUrl(c, bean.getUrlCustomerService());
        }

        // Logs the bean's times value minus the device clock; for example times 12,000 against a
        // clock of 10,000 logs 2000.
        Logger.debug("-InitHelper-distanceTime = " + (bean.getTimes() - System.currentTimeMillis()));

        // Version data is kept when the bean has none, but the currency flag on the next line is
        // always overwritten.
        if (bean.getVersionData() != null) {
            UserSession.getInstance().setVersionData(bean.getVersionData());
        }
        //是否收集货币流水
        UserSession.getInstance().setPullCurrencyKg(bean.isPullCurrencyKg());
    }

    /**
     * Chains the two analytics initializations in order: GameEventRecorder starts only after
     * DfgaReporter calls back, and step runs only after GameEventRecorder does.
     */
    private static void runDfgaInit(final Context c, final InitStep step) {
        DfgaReporter.initDfga(c, new InitStep() {
            @Override
            public void onReady() {
                GameEventRecorder.initDfga(c, step);
            }
        });
    }

    /**
     * One-method continuation used to start the next init stage once an asynchronous one reports
     * ready.
     */
    public interface InitStep {
        void onReady();
    }

    /**
     * The flag is set before onInitFinish, so code run from the callback already sees the session
     * as initialized; callback must be non-null.
     */
    public static void markInitialized(IEASdkAPICallback.ISdkInitCallback callback) {

        UserSession.getInstance().setInited(true);

        callback.onInitFinish();
    }

    static String getOrCreateDeviceId(Context c) {
        // A cached real-time advertising id is returned at once and refreshed in the background
        // for later calls.
        String deviceId = AppPreferences.getRealTimeAdvertisingId(c);

        if (!TextUtils.isEmpty(deviceId)) {
            refreshAdvertisingId(c);

            return deviceId;
        }

        try {
            // fetchAdvertisingId catches its own exceptions and returns "", so an empty id can be
            // saved and returned here, and the next call fetches again because the cached value is
            // empty.
            deviceId = fetchAdvertisingId(c);

            saveAdvertisingId(c, deviceId);

            return deviceId;
        } catch (Exception e) {
            Logger.warn("-InitHelper-" + e.getMessage());
            return "";
        }
    }

    private static void initFromCache(final Context c, final IEASdkAPICallback.ISdkInitCallback callback) {
        Logger.debug("-InitHelper-readInitCache");

        // The cache file is read off the UI thread, then work switches back because applying
        // config ends in gateway init and the init callback; the cast there requires c to be an
        // Activity.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String json = FileCache.loadInitCache(c);
                Logger.debug("-InitHelper-init cache data : " + json);

                //Activity.runOnUiThread
                ((Activity) c).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkConfigBean config = JsonUtils.fromJson(json, SdkConfigBean.class);
                        // When parsing yields null, as when nothing is cached, the default
                        // configuration from XML is used.
                        if (config == null) {
                            //获取默认配置
                            config = SdkConfigBean.getDefault(c);
                            Logger.debug("-InitHelper- no cache data, use default(xml config)" + config);
                        }

                        // Config is applied and init reported before registerStatistics requests
                        // fresh config, so init never waits on the network.
                        applyConfig(c, config, callback);

                        registerStatistics(c);
                    }
                });

            }
        });
    }

    public static void cacheConfig(final Context c, final SdkConfigBean bean) {
        // Serialization and the file write run on a background thread, and the caller gets no
        // notice when the write finishes.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.debug("-InitHelper-cache json : " + JsonUtils.toJson(bean));
                FileCache.saveInitCache(c, JsonUtils.toJson(bean));
            }
        });
    }

    private static void applyConfig(final Context c, final SdkConfigBean config, final IEASdkAPICallback.ISdkInitCallback callback) {
        // Order matters: URLs and session values are applied first, then initGateway runs while
        // the inited flag is still false, then markInitialized sets it.
        applyConfigBean(c, config);

        // 初始化gateway sdk
        initGateway(c);

        markInitialized(callback);
    }

    private static void saveDeviceId(Context c, String deviceId) {
        // Stores under the advertising-id key that initGateway later reads, separate from the
        // real-time id key used by getOrCreateDeviceId.
        AppPreferences.setAdvertisingId(c, deviceId);
    }

    private static void saveAdvertisingId(Context c, String deviceId) {
        AppPreferences.setRealTimeAdvertisingId(c, deviceId);
    }

    private static String fetchAdvertisingId(Context c) {
        String deviceId = "";

        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread or when Play
            // services are unavailable; any exception leaves the result as "".
            deviceId = AdvertisingIdClient.getAdvertisingIdInfo(c).getId();
        } catch (Exception e) {
            Logger.warn("-InitHelper-" + e.getMessage());
        }

        return deviceId;
    }

    private static void refreshAdvertisingId(final Context c) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String advertisingId = fetchAdvertisingId(c);

                // A failed fetch gives "", which would overwrite the cached id.
                if (!TextUtils.isEmpty(advertisingId)) {
                    saveAdvertisingId(c, advertisingId);
                }
            }
        });
    }

    private static void initGateway(final Context c) {

        // On a repeated init the flag from the earlier markInitialized is already set, so the
        // gateway is initialized only on the first completed init.
        if (UserSession.getInstance().isInited()) {
            Logger.debug("-InitHelper-has init, so not init gateWaySDK");
            return;
        }
        // privateKey is stored encrypted and reaches setPrivateKey only after CryptoUtils.decrypt
        // with expectedKey.
        String privateKey = "dBu8TCbWpQ8WqnYYskcDigG7Snv8FqwcD8oFxpX/zyELa6zKL8OEp+b5xhnfFLNBtnQzZYnwiTKJunno52fBt5vtcM+VcYaGbf4UhxbfTDlE1dYifDGmub7ntOCUWTCc9Q4pZ6+Ong808vPzkmhO1VoT0OjuwQPQTUoed4oyX+tjZs4seRJBisp8SPnwNEy2nTJ4fXDkYGm6fqBvnF0Ci8ELv0mACqgfBVPZmB1PVWKKUS0R3BU7qhZ3eT3XXv/8ys69LsYAdYvzYcTLPQAoLXngaR/rLutP60IflcYXFla8U508ogdhmhzfs0ICDjLABqKsoS9lahOGXjvQ4FBNCH4FK1oLlf1JdcW1wTw0gyhUbTMJuskMQR/nh+xcQ0Yr99HlPEIhSF1XVf+advBp0kRFHA45IQoNJMDuNHAz0Yt3N6tx/iaE7wgG62uytWHWnjp4gW0OJEDOEMFipbLG04vJ3WwCQtCCcLzWM7D++gjNtCRP/5vUOdfZOgLtxZqP+e5wEm8Bz9UN00Hkto98zSDI8R24VuEc8Hgo4iQ46eUD+NSG40EriM/gZdFp85qeuL225ur4pjueMYSrKsogxMepUUfAE8y4s4KlJ2OgioFCrBEpszbMOE3gljI+Cm5gD3KYiGg+blqZ2nh/lPLNxrtOuc5jxpReyW0JQlrrsZ+DK02cdnyDJZkjO3S8NtL/W94TtbeauPOmFAqEo9St4V4+I6l80cNtzeHjPG6hK1L4VlX9prCcsRly/rA9w7DP/1FjQt/VRhZbdcjsx7MD02jU0N5qrrcJHXohvZSAdWG0oBr5xxxiw2OFAXEPc6GrQVBSuK97y25Y8gF7whnqUmHcF6Vc8j8GJ4yMg3xgrVI+EJYQLZfBrD4YdSuxYr9qvEJDs854LjlmaMQrRCj5z8JJFgNBtg6kNITU7GAj10s66Uk3b/HF1vunZOCCpKZilRXY8d/PLcbbRcMyTqinOK223VNT6OGzJ3RtTOkPzXaGQTOOb9l6GOSFoqyobPchPmUAvyoVTMUP6InxsbgiNBWOHNMlxKawNOAOI4iv/15QfEobYNHPHkwVOOFDtFKwjREAuZYM6JUubcwdhMowh9H7rbWleteELYS9ubCBJWcftChR+eKHX/8Ra4xb0FPe";
        String expectedKey = "4513ad421931930afae97fa19feeccac";
        // Uses the saved advertising id rather than the real-time one, together with the log URLs
        // held in ServerUrls.
        InitParam.DfgaParam dfgaParam = new InitParam.DfgaParam(
                AppPreferences.getAdvertisingId(c),
                AppPreferences.getAppsflyerId(c),
                LoginChannelUtil.getChannelType(c),
                LoginChannelUtil.getPlatformId(c),
                LoginChannelUtil.getChannelType(c),
                ServerUrls.clientLogUrl,
                ServerUrls.logUrls
        );

        //初始化需要的参数
        InitParam.Builder builder = new InitParam.Builder()
                .setAppId(15)
                .setPrivateKey(CryptoUtils.decrypt(privateKey, expectedKey))
                //Dfga上报所需的参数
                .setDfgaParam(dfgaParam)
                //唯一设备标识
                .setDeviceId(DeviceInfo.getDeviceUuid(c))
                //网关地址
                .setDomain(ServerUrls.psUrl)
                //是否以Debug模式运行
                .setDebug(Logger.isDebug());
        // GWSdkPlatform.init takes an Activity, so c must be one here too.
        GWSdkPlatform.getInstance().init((Activity) c, builder.build());
    }

    private static void initAdSdks(Context c) {
        AdTracker.Builder adBuilder = new AdTracker.Builder(c);
        // Firebase is always added, Facebook only when an app id is configured, and the AppsFlyer
        // key is passed even when empty.
        adBuilder.withFirebase();
        Logger.debug("firebase ad init success");

        String facebookId = XmlConfig.getFacebookAppId(c);
        if (!TextUtils.isEmpty(facebookId)) {
            adBuilder.withFacebookId(facebookId);
            Logger.debug("facebook ad init success");
        }

        String afKey = XmlConfig.getAfDevKey(c);
        adBuilder.withAppsFlyerKey(afKey);

        AdTracker adTracker = adBuilder.build();
        adTracker.setTag("EastAsiaSdk");

        // The built tracker is installed on the AdStatisticsManager singleton for later ad
        // reporting.
        AdStatisticsManager.getInstance().setTracker(adTracker);

        Logger.debug("appsflyer ad init success");
    }

    private static void registerStatistics(Context c) {
        // Both requests start without waiting for each other; their results are handled by the
        // observers, not here.
        ApiRequests.getConfig(c, new SdkConfigObserver(c));
        ApiRequests.getDebugKg(c, new DebugKgObserver(c));
    }

}
