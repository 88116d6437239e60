/*
 * Writes and reads whole files as UTF-8 text, creating missing parent directories on write. I/O
 * errors are logged, not thrown: writeText fails silently and readText returns null.
 */
package com.tortatix.easdk_base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain UTF-8 text files.
 */
public class FileUtil {

    public static void writeText(File f, String text, boolean append) {
        OutputStream out = null;
        try {
            // Only the parent is created here; the file itself is created by the stream, and a
            // path with no parent skips this step.
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // With append false an existing file is truncated, so each call replaces the whole
            // content.
            out = new FileOutputStream(f, append);
            // Null text writes an empty file rather than failing.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("FileUtil---write error : " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /** Null when the file is missing or unreadable. */
    public static String readText(File f) {
        if (f == null || !f.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Bytes are collected first and decoded once at the end, so a multi-byte character
            // split across two 4096-byte reads still decodes correctly.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("FileUtil---read error : " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Null is ignored and close errors are swallowed, so both the finally blocks and FileSaver can
     * call this unconditionally.
     */
    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
