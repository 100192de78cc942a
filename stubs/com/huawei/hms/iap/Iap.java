// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK. It answers unpaid:
// no purchase succeeds and nothing is owned, unless a test sets an owned purchase through
// setOwnedPurchaseForTest (tests only; the app never calls it).
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Iap {

    private static final Map<Integer, String[]> OWNED_FOR_TEST = new HashMap<>();

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }

    /**
     * Test hook, for tests only (nothing in the app may call it): from now on obtainOwnedPurchases
     * with this price type (1 non-consumable, 2 subscription) returns this one purchase, and buying
     * its product fails with ORDER_PRODUCT_OWNED. The data is the SDK's purchase JSON (productId,
     * purchaseState, subIsvalid), the signature is handed on as it is: the app checks it with its
     * own public key. A null data clears the purchase of that price type.
     */
    public static synchronized void setOwnedPurchaseForTest(int priceType, String inAppPurchaseData, String inAppSignature) {
        if (inAppPurchaseData == null) {
            OWNED_FOR_TEST.remove(priceType);
        } else {
            OWNED_FOR_TEST.put(priceType, new String[]{inAppPurchaseData, inAppSignature});
        }
    }

    /** {data, signature} of the owned purchase of this price type, or null. */
    static synchronized String[] getOwnedPurchase(int priceType) {
        return OWNED_FOR_TEST.get(priceType);
    }
}
