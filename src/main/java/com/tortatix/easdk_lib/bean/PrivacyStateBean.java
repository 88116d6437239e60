package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * Privacy terms state: the contract pages (URLs) to agree to, whether they were read and when
 * (read_time in epoch ms).
 */
public class PrivacyStateBean {
    private List<String> privacy_contract;
    private boolean have_read;
    /**
     * long because epoch milliseconds overflow int; 0 when the reply has no read_time.
     */
    private long read_time;

    public PrivacyStateBean() {
    }

    public List<String> getPrivacyContract() {
        return privacy_contract;
    }

    public boolean isHaveRead() {
        return have_read;
    }

    public long getReadTime() {
        return read_time;
    }
}
