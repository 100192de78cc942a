// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK: parses the
// purchase JSON (keys as the SDK's: productId, purchaseState, subIsvalid).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String productId;
    private final int purchaseState;
    private final boolean subIsvalid;

    public InAppPurchaseData(String jsonData) throws JSONException {
        if (jsonData == null) {
            throw new JSONException("no purchase data");
        }
        JSONObject json = new JSONObject(jsonData);
        productId = json.optString("productId", null);
        purchaseState = json.optInt("purchaseState", -1);
        subIsvalid = json.optBoolean("subIsvalid", false);
    }

    public String getProductId() {
        return productId;
    }

    /** -1 not set, 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isSubValid() {
        return subIsvalid;
    }
}
