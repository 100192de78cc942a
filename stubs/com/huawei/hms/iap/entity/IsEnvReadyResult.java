// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class IsEnvReadyResult {

    private final Status status;

    public IsEnvReadyResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
