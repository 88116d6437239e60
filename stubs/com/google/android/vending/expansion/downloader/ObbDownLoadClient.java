// Stand-in for the expansion-file (OBB) client of the app store (no registry here serves it).
// It answers with the files that a test's or the run's own call registered for the package
// (registerFile), and with an empty list otherwise; it never asks a real store.
package com.google.android.vending.expansion.downloader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObbDownLoadClient {
    private static final Map<String, List<ObbFileInfo>> FILES = new HashMap<>();

    /** Registers an expansion file the store lists for a package. */
    public static synchronized void registerFile(String packageName, ObbFileInfo info) {
        List<ObbFileInfo> list = FILES.get(packageName);
        if (list == null) {
            list = new ArrayList<>();
            FILES.put(packageName, list);
        }
        list.add(info);
    }

    public static synchronized void clearFiles() {
        FILES.clear();
    }

    public void getObbFileInfo(Activity activity, String tag, String uuid, IDownLoadListener listener) {
        List<ObbFileInfo> list;
        synchronized (ObbDownLoadClient.class) {
            List<ObbFileInfo> registered = FILES.get(activity.getPackageName());
            list = registered == null ? new ArrayList<ObbFileInfo>() : new ArrayList<>(registered);
        }
        listener.success(list);
    }
}
