// Stand-in for the payment gateway SDK's purchase receipt (billing; no registry here serves it).
package com.wellevia.gateway.core.bean;

public class PurchaseInfo {
    private final String receiptSignature;

    public PurchaseInfo(String receiptSignature) {
        this.receiptSignature = receiptSignature;
    }

    public String getReceiptSignature() {
        return receiptSignature;
    }
}
