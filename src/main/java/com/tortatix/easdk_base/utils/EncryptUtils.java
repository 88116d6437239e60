package com.tortatix.easdk_base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One-way digest for passwords and request signatures: lowercase hex MD5; null for null input.
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff stops negative bytes from sign-extending; each byte gives two hex
                // digits, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
