/*
 * Lazily creates one shared PayApi backed by HuaweiIapManager. It also launches the resolution
 * screen that a failed IAP Status carries.
 */
package com.weldevia.android.hwpay;

import android.app.Activity;
import android.content.IntentSender;

import com.huawei.hms.support.api.client.Status;

public class IapHelper {
    private static volatile PayApi instance;

    public static final String LOG_TAG = "hwpay";


    /**
     * Distinct request codes let the activity's onActivityResult tell which flow a returned result
     * belongs to.
     */
    public static final int REQUEST_CODE_LOGIN = 2101;
    public static final int REQUEST_CODE_SUBSCRIBE = 2102;
    public static final int REQUEST_CODE_PURCHASE = 2103;
    public static final int MAX_RETRY_COUNT = 4;

    private IapHelper() {

    }

    /**
     * 获取支付类型 Api
     *
     * @return PayApi
     */
    public static PayApi getInstance() {
        // Double-checked locking: the volatile field and the second null check inside the lock
        // keep racing threads from creating more than one HuaweiIapManager.
        if (instance == null) {
            synchronized (IapHelper.class) {
                if (instance == null) {
                    instance = new HuaweiIapManager();
                }
            }
        }
        return instance;
    }


    static void startResolution(Activity activity, Status status, int requestCode) {
        // Nothing happens when the status offers no resolution. A SendIntentException is
        // swallowed, so the caller gets no signal either way.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                //ignored

            }
        }
    }
}
