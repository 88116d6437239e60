package com.tortatix.easdk_lib.bean;

/**
 * A country and its dial prefix.
 */
public class LocationBean {
    private String name;
    private String num;

    public LocationBean() {
    }

    public String getName() {
        return name;
    }

    /**
     * The prefix is kept as text, as the server sends it.
     */
    public String getNum() {
        return num;
    }
}
