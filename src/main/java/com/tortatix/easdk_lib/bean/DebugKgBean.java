package com.tortatix.easdk_lib.bean;

/**
 * Server debug switch: "1" turns debug logging on.
 */
public class DebugKgBean {
    private String kg;

    public DebugKgBean() {
    }

    /**
     * Null when the reply has no kg key.
     */
    public String getKg() {
        return kg;
    }
}
