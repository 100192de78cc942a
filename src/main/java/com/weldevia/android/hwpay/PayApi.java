/*
 * Defines the in-app payment contract callers use: login and subscription checks, product lookup,
 * purchase, consumption, owned-purchase queries and environment checks. It also defines the value
 * types and callbacks those calls share. Most results come back through PayCallback or
 * PurchaseListener rather than return values. The host activity's onActivityResult data is handed
 * in as well, so an implementation can react to screens it started.
 */
package com.weldevia.android.hwpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * 应用内支付接口
 */
public interface PayApi {


    /**
     * These values are negative, so they stay distinct from PayErrorHandler.RESULT_NONE, which is
     * 0.
     */
    class PayErrorCode {
        public static final int ERROR_PURCHASE_FAILED = -1001;
        public static final int ERROR_UNSUPPORTED = -1002;
        public static final int ERROR_NOT_LOGGED_IN = -1003;
    }


    /**
     * Bundles a status code with its payload and a type. VipManager.purchase compares code with
     * OrderStatusCode.ORDER_PRODUCT_OWNED to decide whether to restore purchases.
     */
    class PayResult<T> {
        public int code;
        public T data;
        public int type;

        public PayResult(int code, T data, int type) {
            this.code = code;
            this.data = data;
            this.type = type;
        }
    }


    /**
     * The fields are package-private, so only classes in this package can read them. VipManager
     * builds requests with type 1 for lifetime items and 2 for subscriptions, matching
     * getPlanType, and a null payload.
     */
    class PayRequest {
        //商品类型
        int type;
        String payload;

        public PayRequest(int type, String payload) {
            this.type = type;
            this.payload = payload;
        }
    }


    /**
     * VipManager relays both methods unchanged to every listener it has registered.
     */
    interface PurchaseListener {
        void onSuccess(int priceType, OwnedPurchasesResult ownedPurchasesResult);
        void onFailure(int errorCode);
    }


    interface PayCallback<T> {
        void onResult(T data);
        void onError(int errorCode, Exception e);
    }



    /**
     * 登录状态
     *
     * @return boolean
     */
    boolean isLogin();


    /**
     * 是否存在有效订阅
     *
     * @return boolean
     */
    boolean hasValidSubscription();

    /**
     * 查询商品信息
     *
     * @param productIds 商品ID
     * @param type       商品类型
     * @param callback   callback
     */
    boolean queryProducts(Activity activity, List<String> productIds, int type, PayCallback<List<ProductInfo>> callback);

    /**
     * 购买商品
     *
     * @param productId 商品ID
     * @param type      商品类型
     * @param callback   callback
     */
    void purchase(final Activity activity, final String productId, final int type, PayCallback<PayResult<PurchaseResultInfo>> callback);

    /**
     * 消耗商品
     *
     * @param productId 商品ID
     * @param type      商品类型
     */
    void consumePurchase(final Activity activity, String productId, int type);

    /**
     * 查询用户已购买的商品
     *
     * @param queryPurchaseRequest queryPurchaseRequest
     * @param listener             listener
     */
    void queryOwnedPurchases(Context activity, PayRequest queryPurchaseRequest, boolean checkLifetime, boolean onlyCheckLifetime, final PurchaseListener listener);


    void checkIapEnvironment(Activity activity, boolean restoreValidPurchase,
                             boolean restoreNotValidPurchase,
                             PayCallback<Status> callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
