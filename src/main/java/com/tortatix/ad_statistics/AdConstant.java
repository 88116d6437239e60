/*
 * Gives each analytics SDK type a distinct prime code and keeps the enabled set as the product of
 * those codes in one static field, shared by the whole process. buildEventName turns a type into
 * the name prefix that AdTracker puts on events.
 */
package com.tortatix.ad_statistics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdConstant {

    public static final int AF_TYPE = 5;

    public static final int FB_TYPE = 2;

    public static final int FIRE_BASE_TYPE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ADType {
    }

    // 已启用的 ad sdk 类型之积，每种类型为一个质数
    private static int flags = 1;

    /**
     * 按 ad 平台为原始事件名加上对应前缀。
     */
    public static String buildEventName(String original, @AdConstant.ADType int ad) {
        switch (ad) {
            case AF_TYPE:
                return "af_" + original;
            case FB_TYPE:
                return "fb_" + original;
            case FIRE_BASE_TYPE:
                return "ge_" + original;
        }
        return null;
    }

    /**
     * 启动时，具体化打开哪个ad sdk
     *
     * @param adType AF_TYPE（appsflyer sdk）, FB_TYPE（facebook sdk）, FIRE_BASE_TYPE（GA sdk）
     */
    public static void enable(@ADType int adType) {
        if (isEnabled(adType)) {
            return;
        }
        // Multiplying by a new prime adds a type: enabling FB and then Firebase makes flags 6, and
        // 6 % 5 != 0 keeps AppsFlyer off.
        flags *= adType;
    }

    public static boolean isEnabled(@ADType int adType) {
        return (flags % adType == 0);
    }

}
