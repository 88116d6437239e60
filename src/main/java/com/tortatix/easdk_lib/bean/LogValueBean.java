/*
 * Gson target for the values of one purchase event. Keys match the snake_case fields, and every
 * member is read only through its getter.
 */
package com.tortatix.easdk_lib.bean;

/**
 * Values of a purchase event; first_confirm 1 marks the first payment.
 */
public class LogValueBean {
    /**
     * Revenue stays a string as the server sent it; nothing here parses it.
     */
    private String revenue;
    private String uid;
    private String role_id;
    private String server_id;
    private String currency;
    private String content_id;
    /**
     * An int, so it defaults to 0 when the key is missing, which reads as not the first payment.
     */
    private int first_confirm;

    /**
     * The no-argument constructor lets Gson create the object before filling its fields.
     */
    public LogValueBean() {
    }

    public String getRevenue() {
        return revenue;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return role_id;
    }

    public String getServerId() {
        return server_id;
    }

    public String getCurrency() {
        return currency;
    }

    public String getContentId() {
        return content_id;
    }

    public int getFirstConfirm() {
        return first_confirm;
    }
}
