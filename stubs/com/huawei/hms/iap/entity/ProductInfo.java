// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK.
package com.huawei.hms.iap.entity;

public class ProductInfo {

    private final String productId;
    private final String price;

    public ProductInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    /** The displayed price, with its currency. */
    public String getPrice() {
        return price;
    }
}
