package com.tortatix.easdk_lib.bean;

/**
 * Server order of a Google Play purchase.
 */
public class CreateOrderBean {
    /**
     * Filled by Gson; field names are the reply keys, and an absent key stays null.
     */
    private String order_id;
    private String result_str;

    public CreateOrderBean() {
    }

    public String getOrderId() {
        return order_id;
    }

    public String getResultStr() {
        return result_str;
    }
}
