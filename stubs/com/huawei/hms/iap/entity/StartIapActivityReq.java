// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK.
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {

    private int type;
    private String subscribeProductId;

    public int getType() {
        return type;
    }

    /** 2 subscription management screen, 3 subscription edit screen. */
    public void setType(int type) {
        this.type = type;
    }

    public void setSubscribeProductId(String subscribeProductId) {
        this.subscribeProductId = subscribeProductId;
    }
}
