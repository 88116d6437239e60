// Stand-in for the payment gateway SDK's device description (billing; no registry here serves it).
// It describes this device from android.os.Build; toJson keeps the field order.
package com.wellevia.gateway.core.bean;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.util.Locale;

public class GWAndroidDeviceInfo {
    private final String brand = Build.BRAND;
    private final String model = Build.MODEL;
    private final String os_version = Build.VERSION.RELEASE;
    private final int sdk_int = Build.VERSION.SDK_INT;
    private final String locale = Locale.getDefault().toString();
    private final String package_name;

    public GWAndroidDeviceInfo(Context context) {
        package_name = context.getPackageName();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
