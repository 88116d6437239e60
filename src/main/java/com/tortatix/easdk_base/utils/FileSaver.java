package com.tortatix.easdk_base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

/**
 * Files the SDK leaves on shared storage: the recover code of a guest player (one text file per
 * player id, kept outside the app so it survives a reinstall) and shared images.
 */
public class FileSaver {
    static final String DIR_NAME = "ea_sdk";

    /**
     * Overwrites any earlier code of the same player; the Documents/ea_sdk folder is created when
     * missing.
     */
    public static void save(Context context, String playerId, String recoverCode) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), DIR_NAME);
        FileUtil.writeText(new File(dir, "recover_" + playerId + ".txt"), recoverCode, false);
    }

    public static void saveRecoverCode(Context context, String playerId, String recoverCode) {
        save(context, playerId, recoverCode);
    }

    /** Android Q and later: the image goes into the shared Pictures collection; null on failure. */
    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps the display names of successive shared images apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android Q on; the file lands in Pictures/ea_sdk.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + DIR_NAME);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert gives null when the provider refuses the row; nothing has been written then.
        if (uri == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return uri;
        } catch (Exception e) {
            Logger.error("FileSaver---save bitmap error : " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including after compress throws.
            FileUtil.close(out);
        }
    }
}
