/*
 * Checks the app's listed expansion (OBB) files against the files in the activity's OBB directory
 * and reports the outcome to the caller and to analytics. The download client returns the list
 * asynchronously. A failure or an empty list is reported as unmatched and forwarded to the
 * matching callback method. Otherwise each entry is marked matching only when a local file with
 * that name exists with exactly the listed size. The statuses are summarized by main and patch
 * name for analytics before callback.onObbInfo receives them.
 */
package com.tortatix.easdk_lib.obb;

import android.app.Activity;

import com.google.android.vending.expansion.downloader.IDownLoadListener;
import com.google.android.vending.expansion.downloader.ObbDownLoadClient;
import com.google.android.vending.expansion.downloader.ObbFileInfo;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.bean.ObbFileStatus;
import com.tortatix.easdk_lib.utils.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObbFileManager {

    public static void checkObbFiles(final Activity activity, String tag, final IEASdkAPICallback.ISdkGetExternalFilesCallback callback) {
        ObbDownLoadClient client = new ObbDownLoadClient();
        client.getObbFileInfo(activity, tag, DeviceInfo.getUuid(activity), new IDownLoadListener() {

            @Override
            public void failed(int errorCode) {
                // 发送OBB文件匹配数据分析
                DfgaReporter.reportObbUnmatch(activity, "failed: "+errorCode);
                callback.onFailed(errorCode);
            }

            @Override
            public void success(List<ObbFileInfo> list) {
                // An empty list calls noObbFileInGooglePlay only; onObbInfo is not called in this
                // case.
                if (list.isEmpty()) {
                    // 发送OBB文件匹配数据分析
                    DfgaReporter.reportObbUnmatch(activity, "noObb");
                    callback.noObbFileInGooglePlay();
                    return;
                }

                String logTag = "---ObbFileManager---";
                List<ObbFileStatus> fileInfo = new ArrayList<>();
                boolean isMatching;
                ObbFileInfo info;
                for (int i = 0; i < list.size(); i ++) {
                    info = list.get(i);
                    File file = new File(activity.getObbDir(), info.getFileName());
                    Logger.debug(logTag +info.getFileName() + "   :" + info.getFileSize());
                    Logger.debug(logTag +info.getFileUrl());
                    // 文件存在 并且 文件大小相等 isMatching = true
                    isMatching = file.exists() && file.length() == info.getFileSize();

                    Logger.debug(logTag +"isMatching   :" + isMatching);
                    fileInfo.add(new ObbFileStatus(list.get(i), isMatching));
                }
                reportObbStatus(activity, fileInfo);
                callback.onObbInfo(fileInfo);
            }
        });
    }

    /**
     * 发送OBB文件匹配数据分析
     */
    private static void reportObbStatus(Activity activity, List<ObbFileStatus> fileInfo) {
        // Entries are classified by whether the name contains "main" or "patch", and a later entry
        // of the same kind overwrites an earlier one. Both must match for the match event. A list
        // with only a matching main file has patchObbMatch false, so it is still reported as
        // unmatched with the main-only label.
        boolean mainObbMatch = false;
        boolean patchObbMatch = false;
        for (int i = 0; i < fileInfo.size(); i++) {
            if (fileInfo.get(i).getFileName().contains("main")) {
                mainObbMatch = fileInfo.get(i).isMatching();
            }
            if (fileInfo.get(i).getFileName().contains("patch")) {
                patchObbMatch = fileInfo.get(i).isMatching();
            }
        }
        if (mainObbMatch && patchObbMatch) {
            DfgaReporter.reportObbMatch(activity);
        } else {
            String unMatchInfo = "unmatchAll";
            if (mainObbMatch) {
                unMatchInfo = " mainObbMatch";
            } else if (patchObbMatch) {
                unMatchInfo = "patchObbMatch";
            }
            DfgaReporter.reportObbUnmatch(activity, unMatchInfo);
        }
    }

}
