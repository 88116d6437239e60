package com.tortatix.easdk_lib.utils;

import com.tortatix.oversea.login.LoginType;

/**
 * Maps a third-party login type to the SDK's names: the channel ("fb", "google") sent as
 * third_type and kept as the account name, and the string names of its toasts.
 */
public final class ConvertUtil {

    private ConvertUtil() {
    }

    /**
     * Any other value, null included, gives "".
     */
    public static String toChannel(LoginType loginType) {
        if (loginType == LoginType.FB) {
            return "fb";
        }
        return loginType == LoginType.Google ? "google" : "";
    }

    /** Login type of the login-fail report: the same names as the channel. */
    public static String toReportType(LoginType loginType) {
        return toChannel(loginType);
    }

    public static String getCancelTipKey(LoginType loginType) {
        // For example, Google gives ea_lib_google_login_cancel_text.
        return "ea_lib_" + toChannel(loginType) + "_login_cancel_text";
    }

    public static String getErrorTipKey(LoginType loginType) {
        return "ea_lib_" + toChannel(loginType) + "_login_error_text";
    }
}
