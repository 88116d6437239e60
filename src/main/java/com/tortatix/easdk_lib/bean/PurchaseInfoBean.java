package com.tortatix.easdk_lib.bean;

/**
 * Whether the player has made a purchase.
 */
public class PurchaseInfoBean {
    /**
     * A missing key reads as false.
     */
    private boolean purchased;

    public PurchaseInfoBean() {
    }

    public boolean isPurchased() {
        return purchased;
    }
}
