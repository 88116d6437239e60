/*
 * Starts the SDK at process start by calling EastAsiaThirdSDK.init after the base onCreate has
 * run.
 */
package com.tortatix.easdk_lib.application;

import android.app.Application;

public class EastAsiaApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        EastAsiaThirdSDK.init(this);
    }
}
