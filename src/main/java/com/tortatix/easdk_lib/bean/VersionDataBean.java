package com.tortatix.easdk_lib.bean;

/**
 * Update info: the lowest version code still allowed, the update URL and the dialog text.
 */
public class VersionDataBean {
    private String update_url;
    private int lowest_version_code;
    private String message;

    public VersionDataBean() {
    }

    public String getUpdateUrl() {
        return update_url;
    }

    /**
     * A build with a lower version code is below the allowed minimum. The value is 0 when the
     * reply omits it.
     */
    public int getLowestVersionCode() {
        return lowest_version_code;
    }

    public String getMessage() {
        return message;
    }
}
