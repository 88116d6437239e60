package com.tortatix.easdk_base.utils;

public class PhoneUtils {

    /**
     * Empty text fails, since + needs at least one digit.
     */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** Digits only, with an optional leading '+'; callers check the length. */
    public static boolean isValid(String phone) {
        return phone != null && phone.matches("\\+?[0-9]+");
    }

    /** Letters and digits only; callers check the 5-16 length. */
    public static boolean isValidPasswordText(String text) {
        return text != null && text.matches("[0-9a-zA-Z]+");
    }
}
