package com.tortatix.easdk_lib.bean;

/**
 * Payload of archive/get, handed to the game as is; keys as archive/save sends them.
 */
public class ArchivesDetail {
    /**
     * Filled by Gson only; field names must match the keys of the server reply.
     */
    private String filename;
    private String url;
    private String md5;
    private String crc;

    public ArchivesDetail() {
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getCrc() {
        return crc;
    }
}
