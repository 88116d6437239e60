package com.tortatix.easdk_lib.bean;

/**
 * Reply of the SMS request; sms is shown as a toast unless null or "-1".
 */
public class SMSBean {
    private String sms;

    public SMSBean() {
    }

    public String getSms() {
        // Raw value as parsed; checking for null and "-1" is left to the caller.
        return sms;
    }
}
