package com.tortatix.easdk_base.utils;

import java.net.URLDecoder;

/**
 * URL-decodes header text (the "headerdata" header is URL-encoded JSON) for the debug log.
 */
public class HeaderDecoder {

    /**
     * Null gives ""; text that cannot be decoded, such as a stray '%', comes back unchanged. '+'
     * becomes a space.
     */
    public static String decode(String headersText) {
        if (headersText == null) {
            return "";
        }
        try {
            return URLDecoder.decode(headersText, "UTF-8");
        } catch (Exception e) {
            return headersText;
        }
    }
}
