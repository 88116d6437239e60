/*
 * encrypt and decrypt share keyOf, so the same key string always derives the same AES key. encrypt
 * puts a fresh random IV in front of the ciphertext and tag, and decrypt splits at IV_LEN to read
 * it back. Any exception in either method is logged and returned as null.
 */
package com.tortatix.easdk_base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric text cipher keyed by a string (the login cache uses the device UUID): AES-GCM with a
 * key from SHA-256 of the key string, output Base64 of iv + ciphertext. decrypt gives null on a
 * wrong key or damaged text.
 */
public class CryptoUtils {
    /**
     * A 12-byte IV is the usual GCM nonce length, and decrypt relies on this same constant to find
     * where the ciphertext starts.
     */
    private static final int IV_LEN = 12;

    public static String encrypt(String plain, String key) {
        // A null text or null key returns null without calling the cipher.
        if (plain == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LEN];
            // A new IV for each call means the same text encrypts to different output every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit authentication tag is added to the ciphertext, so changed bytes make
            // decryption fail.
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is iv (12 bytes) followed by ciphertext plus the 16-byte tag. For
            // example, a 5-byte text gives 12 + 21 = 33 bytes before Base64.
            byte[] out = new byte[IV_LEN + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("CryptoUtils---encrypt error : " + e.getMessage());
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first IV_LEN bytes of the decoded input are used as the IV.
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new GCMParameterSpec(128, in, 0, IV_LEN));
            // The rest is the ciphertext and tag. Input shorter than IV_LEN makes this length
            // invalid, and that exception comes back as null.
            byte[] plain = cipher.doFinal(in, IV_LEN, in.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("CryptoUtils---decrypt error : " + e.getMessage());
            return null;
        }
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        // Only the first 16 of SHA-256's 32 bytes are used, so the key is AES-128.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
