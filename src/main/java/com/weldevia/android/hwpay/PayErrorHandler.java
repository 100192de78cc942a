/*
 * Turns an exception from a payment call into a small result code and, when asked, starts the
 * sign-in screen for a not-logged-in error. Only ORDER_PRODUCT_OWNED is passed back to the caller.
 * Every other case, including exceptions that are not IapApiException, yields RESULT_NONE.
 */
package com.weldevia.android.hwpay;

import android.app.Activity;

import com.weldevia.framework.utils.log.LogUtils;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OrderStatusCode;

public class PayErrorHandler {
    public static final int RESULT_NONE = 0;
    /**
     *
     * @param startResolution 是否启动未登录弹窗
     */
    public static int handleError(Activity activity, Exception e, boolean startResolution) {
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            int returnCode = apiException.getStatusCode();
            LogUtils.log(IapHelper.LOG_TAG, "returnCode: " + returnCode);
            switch (apiException.getStatusCode()) {
                //已经拥有该商品
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    return OrderStatusCode.ORDER_PRODUCT_OWNED;
                // The sign-in result comes back to the activity under REQUEST_CODE_LOGIN. The
                // method still returns RESULT_NONE, so callers cannot tell this case from other
                // failures.
                case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                    if (startResolution) {
                        //启动华为登录流程
                        LogUtils.log(IapHelper.LOG_TAG, "用户未登录，准备跳转到登录界面");
                        IapHelper.startResolution(activity, apiException.getStatus(), IapHelper.REQUEST_CODE_LOGIN);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // An exception that is not an IapApiException is only logged by its message.
            LogUtils.log(IapHelper.LOG_TAG, e.getMessage());
        }
        return RESULT_NONE;
    }
}
