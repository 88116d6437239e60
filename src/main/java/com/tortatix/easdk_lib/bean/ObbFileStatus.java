package com.tortatix.easdk_lib.bean;

import com.google.android.vending.expansion.downloader.ObbFileInfo;

/**
 * An expansion file Google Play lists for the app, and whether the copy in the OBB dir matches it.
 */
public class ObbFileStatus {
    private final String fileName;
    private final boolean matching;

    public ObbFileStatus(ObbFileInfo info, boolean matching) {
        // Only the name is kept, read once here; info must not be null.
        this.fileName = info.getFileName();
        this.matching = matching;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isMatching() {
        return matching;
    }
}
