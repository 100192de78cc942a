// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK: reads the result
// extras that an IAP screen hands back.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapClientHelper {

    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? OrderStatusCode.ORDER_STATE_FAILED
                : data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED);
    }

    public static int parseAccountFlagFromIntent(Intent data) {
        return data == null ? 0 : data.getIntExtra("accountFlag", 0);
    }
}
