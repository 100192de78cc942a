// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private int priceType;
    private String continuationToken;

    public int getPriceType() {
        return priceType;
    }

    /** 0 consumable, 1 non-consumable, 2 subscription. */
    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
