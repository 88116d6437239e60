package com.tortatix.easdk_base.utils;

/**
 * App language as "ll-CC" (e.g. "zh-TW"), from forms like "zh_TW", "zh-rTW" or "ZH-tw"; a bare
 * language stays bare.
 */
public class LocaleUtil {

    public static String normalize(String appLanguage) {
        if (appLanguage == null) {
            return "";
        }
        // Examples: "zh_TW" and "zh-rTW" both give "zh-TW"; "" gives "".
        String[] parts = appLanguage.trim().replace('_', '-').split("-");
        String lang = parts[0].toLowerCase(java.util.Locale.ROOT);
        if (parts.length < 2 || parts[1].isEmpty()) {
            return lang;
        }
        String region = parts[1];
        // A three-letter part starting with r is taken as the resource-qualifier form, e.g. "rTW"
        // becomes "TW".
        if (region.length() == 3 && (region.charAt(0) == 'r' || region.charAt(0) == 'R')) {
            region = region.substring(1);
        }
        return lang + "-" + region.toUpperCase(java.util.Locale.ROOT);
    }
}
