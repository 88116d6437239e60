/*
 * Sets up the SDK when the application starts. It stores the application in AppContext, sets the
 * log tag and records the SDK version in SdkInfo. It then initializes and starts AppsFlyer with
 * the dev key read from XmlConfig.
 */
package com.tortatix.easdk_lib.application;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.util.Map;

public class EastAsiaThirdSDK implements Proguard {
    public static void init(Application application) {
        AppContext.init(application);
        Logger.setTag("EastAsiaSdk");
        com.tortatix.easdk_base.info.SdkInfo.put("EastAsiaSDK_Version", "6.4.1");
        Log.e("easdk", "EastAsiaThirdSDK start init---");
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // init registers the dev key and the conversion listener, so it has to come before start,
        // which begins tracking for the application.
        AppsFlyerLib.getInstance().init(XmlConfig.getAfDevKey(application), conversionDataListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application);
        Logger.debug("EastAsiaThirdSDK appsfler ad init success");
        Log.e("easdk", "EastAsiaThirdSDK end init---");
    }


}
