package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * Result of a confirmed Google order: the purchase events to report.
 */
public class GoogleConfirmOrderBean {
    private List<LogDataBean> log_data;

    public GoogleConfirmOrderBean() {
    }

    /**
     * Null, not an empty list, when the reply has no log_data.
     */
    public List<LogDataBean> getLogData() {
        return log_data;
    }
}
