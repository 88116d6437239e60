package com.tortatix.easdk_lib.bean;

import java.util.Map;

/**
 * Uploaded file URLs, keyed by the uploaded file name.
 */
public class UploadResult {
    private Map<String, String> urls;

    public UploadResult() {
    }

    /**
     * Stays null when the reply holds no urls, so check before looking up a file name.
     */
    public Map<String, String> getUrls() {
        return urls;
    }
}
