package com.tortatix.easdk_lib.bean;

/**
 * One purchase event of a confirmed order; is_log 1 means report it.
 */
public class LogDataBean {
    /**
     * int field: a missing is_log reads as 0, so not reported.
     */
    private int is_log;
    private LogValueBean log_value;

    public LogDataBean() {
    }

    public int getIsLog() {
        return is_log;
    }

    public LogValueBean getLogValue() {
        return log_value;
    }
}
