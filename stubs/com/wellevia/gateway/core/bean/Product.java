// Stand-in for the payment gateway SDK's product (billing; no registry here serves it).
package com.wellevia.gateway.core.bean;

public class Product {
    private final String productId;
    private final String title;
    private final String desc;
    private final String symbolPrice;
    /** Price in micros, as text. */
    private final String price;
    private final String currency;

    public Product(String productId, String title, String desc, String symbolPrice, String price, String currency) {
        this.productId = productId;
        this.title = title;
        this.desc = desc;
        this.symbolPrice = symbolPrice;
        this.price = price;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSymbolPrice() {
        return symbolPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
