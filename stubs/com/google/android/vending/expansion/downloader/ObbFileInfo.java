// Stand-in for the expansion-file (OBB) client's file description (app-store client; no registry
// here serves it).
package com.google.android.vending.expansion.downloader;

public class ObbFileInfo {
    private final String fileName;
    private final long fileSize;
    private final String fileUrl;

    public ObbFileInfo(String fileName, long fileSize, String fileUrl) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
