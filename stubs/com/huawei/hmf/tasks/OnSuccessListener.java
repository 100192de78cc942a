// Stand-in for the HMS hmf tasks library (com.huawei.hmf.tasks, not served by any registry here),
// not the SDK.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
