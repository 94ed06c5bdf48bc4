/*
 * Holds six string fields describing a product, its order and a url. All are read-only, and with
 * no constructor or setter they stay null unless filled reflectively; price and number are
 * strings, not numbers.
 */
package com.qx.fchj150301.willingox.entity;

public class KeFuBean {

    private String productName;
    private String productPrice;
    private String productImgUrl;
    private String productNumber;
    private String orderNumber;
    private String url;

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getUrl() {
        return url;
    }
}
