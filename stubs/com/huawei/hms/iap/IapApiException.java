// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK: the failure of an
// IAP call, with its Status (an OrderStatusCode value).
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {

    public IapApiException(Status status) {
        super(status);
    }

    public Status getStatus() {
        return mStatus;
    }
}
