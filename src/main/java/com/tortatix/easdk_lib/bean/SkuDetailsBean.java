/*
 * Plain mutable holder for one store product: the no-argument constructor and setters let a caller
 * fill it field by field, and the getters hand the values back to the game. No field is checked or
 * derived from another.
 */
package com.tortatix.easdk_lib.bean;

/**
 * A Play product as the game receives it.
 */
public class SkuDetailsBean {
    private String sku;
    private String type;
    private String title;
    /**
     * This is the display text of the price. The setters do not keep it in step with the numeric
     * amount and currency below.
     */
    private String price;
    private String description;
    /**
     * The amount is in millionths of a unit of price_currency_code, as Play reports it, so 1990000
     * stands for 1.99.
     */
    private long price_amount_micros;
    private String price_currency_code;

    public SkuDetailsBean() {
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPriceAmountMicros() {
        return price_amount_micros;
    }

    public void setPriceAmountMicros(long price_amount_micros) {
        this.price_amount_micros = price_amount_micros;
    }

    public String getPriceCurrencyCode() {
        return price_currency_code;
    }

    public void setPriceCurrencyCode(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }
}
