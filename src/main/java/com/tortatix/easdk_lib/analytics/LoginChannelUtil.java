/*
 * Turns SDK configuration and login identifiers into the codes used when reporting events: a
 * numeric channel type, a platform id, and string mappings for login and third-party types. The
 * string mappers share one pattern: null or empty input gives "", a known value maps to a fixed
 * string, and anything else is logged as a warning and also gives "". Nothing is cached; each call
 * works only from its argument or XmlConfig.
 */
package com.tortatix.easdk_lib.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.utils.XmlConfig;

public class LoginChannelUtil {
    /**
     * 渠道类型 : Google 为 4, 其它为 2
     */
    public static int getChannelType(final Context context) {
        int channelType = 2;
        if (XmlConfig.isGoogle(context)) {
            channelType = 4;
        }

        return channelType;
    }

    /**
     * 第三方登录类型规范化:
     * 1. 谷歌 : 规范为 google
     * 2. FB : 规范为 fb
     * 3. 其他 : 记为""
     */
    public static String normalizeThirdType(String thirdType) {
        // Known values come back unchanged, so the switch acts as an allow-list. Matching is
        // case-sensitive, so "google" returns "google" but "Google" returns "".
        if (TextUtils.isEmpty(thirdType)) {
            return "";
        } else {
            switch (thirdType) {
                case "google":
                    thirdType = "google";
                    break;
                case "fb":
                    thirdType = "fb";
                    break;
                default:
                    Logger.warn("RecorderUtilunknown thirdType : " + thirdType);
                    thirdType = "";
                    break;
            }
        }
        return thirdType;
    }

    public static String getPlatformId(final Context context) {
        // 平台标识目前固定为 "0"
        XmlConfig.isGoogle(context);
        return "0";
    }

    /**
     * 登录类型转为代码
     *
     * @param loginType 登录类型 : au, fb, google, ge
     * @return 代码形式的登录类型: phone, fb, google, ge, 未知类型则返回空字符串
     */
    public static String toLoginTypeCode(final String loginType) {
        if (TextUtils.isEmpty(loginType)) {
            return "";
        } else {
            // Only "au" is renamed, to "phone"; "fb", "google" and "ge" pass through unchanged.
            switch (loginType) {
                case "fb":
                    return "fb";
                case "google":
                    return "google";
                case "au":
                    return "phone";
                case "ge":
                    return "ge";
                default:
                    Logger.warn("RecorderUtilunknown loginType : " + loginType);
                    return "";
            }
        }
    }

    /**
     * 第三方类型转为点击按钮事件
     *
     * @param thirdType 第三方绑定类型 : au, fb, google
     * @return 点击按钮事件, 未知类型则返回空字符串
     */
    public static String toClickButtonEvent(final String thirdType) {
        if (TextUtils.isEmpty(thirdType)) {
            return "";
        } else {
            // Each bind type maps to its click event name, for example "fb" gives
            // "clickFbBindButton". "ge" is not handled here and gives "".
            switch (thirdType) {
                case "au":
                    return "clickConfirmButtonOnPhoneBindView";
                case "fb":
                    return "clickFbBindButton";
                case "google":
                    return "clickGoogleBindButton";
                default:
                    Logger.warn("RecorderUtilunknown thirdType : " + thirdType);
                    return "";
            }
        }
    }
}
