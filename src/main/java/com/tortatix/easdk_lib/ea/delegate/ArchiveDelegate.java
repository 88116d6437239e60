/*
 * Contract for the player's cloud save. queryFileDetail reports a stored file's details through a
 * callback, and both uploadFile variants send a local file with its MD5 and CRC checksums; one
 * also names the media type.
 */
package com.tortatix.easdk_lib.ea.delegate;

import android.content.Context;

import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.bean.ArchivesDetail;

import java.io.File;

/**
 * Cloud archive of the player: query a file, upload one.
 */
public interface ArchiveDelegate {
    void queryFileDetail(Context context, String fileName, IEASdkAPICallback.ValueCallback<ArchivesDetail> callback);

    void uploadFile(Context context, File file, String fileName, String md5, String crc,
                    IEASdkAPICallback.ValueCallback<Object> callback);

    void uploadFile(Context context, File file, String fileName, String md5, String crc,
                    String mediaType, IEASdkAPICallback.ValueCallback<Object> callback);
}
