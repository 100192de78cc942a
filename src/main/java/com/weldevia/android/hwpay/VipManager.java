/*
 * Runs the VIP purchase flow on top of the shared PayApi from IapHelper. It maps plan durations to
 * product ids, splits products into lifetime (plan type 1) and subscription (plan type 2) groups,
 * and sends owned-purchase results to registered PurchaseListeners. Restoring runs in two stages.
 * A subscription query comes first; if it fails or finds no valid purchase, an owned
 * non-subscription query follows, and its result goes to every listener. Purchase results and
 * errors reach the caller after any restore or consume step they start.
 */
package com.weldevia.android.hwpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.weldevia.android.R;
import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.autoupdate.DeviceSimulator;
import com.weldevia.android.data.network.data.VipProductResponse;
import com.weldevia.framework.utils.log.LogUtils;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipManager {
    private static volatile VipManager instance;

    /**
     * Keys are plan lengths in months, with "-1" for the lifetime product. The values also serve
     * as the set of known product ids when restored subscriptions are checked.
     */
    public static Map<String, String> durationToProductId = new HashMap<>();
    /**
     * Maps each product id to the string resource for its label; an unknown id gets null from get.
     */
    public static Map<String, Integer> productLabelRes = new HashMap<>();

    static {
        durationToProductId.put("-1", ProductType.ALL_LIFE.getProductId());
        durationToProductId.put("1", ProductType.ONE_MONTH.getProductId());
        durationToProductId.put("3", ProductType.THREE_MONTH.getProductId());
        durationToProductId.put("6", ProductType.SIX_MONTH.getProductId());
        durationToProductId.put("12", ProductType.ONE_YEAR.getProductId());

        productLabelRes.put(ProductType.ALL_LIFE.getProductId(), R.string.label_all_life);
        productLabelRes.put(ProductType.ONE_MONTH.getProductId(), R.string.label_vip_one_month);
        productLabelRes.put(ProductType.THREE_MONTH.getProductId(), R.string.label_vip_three_month);
        productLabelRes.put(ProductType.SIX_MONTH.getProductId(), R.string.label_vip_six_month);
        productLabelRes.put(ProductType.ONE_YEAR.getProductId(), R.string.label_vip_one_year);
    }


    /**
     * VIP is open only when DeviceSimulator.isSimulationEnabled() is true and VipHelper returns a
     * product entity with isOpen set. A null entity means closed.
     */
    public static boolean isVipOpen() {
        if (!DeviceSimulator.isSimulationEnabled()) {
            LogUtils.log(IapHelper.LOG_TAG, "非华为手机不支持vip");
            return false;
        }
        VipProductResponse.ProductEntity product = VipHelper.getBuyProductEntity();
        return product != null && product.isOpen;
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The lock object is
     * IapHelper.class, the same one IapHelper.getInstance uses.
     */
    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (IapHelper.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each constant carries the store product id used for plan type, titles and labels.
     */
    public enum ProductType {
        ALL_LIFE("id_product_vip"),
        THREE_MONTH("id_subscribe_three_month"),
        ONE_MONTH("id_subscribe_one_month"),
        SIX_MONTH("id_subscribe_six_month"),
        ONE_YEAR("id_subscribe_one_year");

        String productId;

        ProductType(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }


    /**
     * 终身商品返回 1，其余为订阅返回 2
     */
    public static int getPlanType(String productId) {
        // Only the lifetime id stored under "-1" gives 1. Any other value, including null or an
        // unknown id, gives 2, so an unrecognized product is treated as a subscription. For
        // example, "id_product_vip" gives 1 and "id_subscribe_one_year" gives 2.
        if (TextUtils.equals(productId, durationToProductId.get("-1"))) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Listeners are notified in the order added. add does not check for duplicates, so a listener
     * added twice is notified twice, and remove drops only one copy.
     */
    private List<PayApi.PurchaseListener> listeners;

    private VipManager() {
        listeners = new ArrayList<>();
    }

    public void addListener(PayApi.PurchaseListener listener) {
        // Null listeners are ignored, so the dispatch loops never meet null.
        if (listener != null) {
            listeners.add(listener);
        }
    }


    public void removeListener(PayApi.PurchaseListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * An unknown or null id returns an empty title.
     */
    public static String getProductTitle(String productId) {
        if (TextUtils.equals(productId, VipManager.ProductType.ALL_LIFE.getProductId())) {
            return "终身";
        } else if (TextUtils.equals(productId, VipManager.ProductType.ONE_YEAR.getProductId())) {
            return "一年";
        } else if (TextUtils.equals(productId, VipManager.ProductType.THREE_MONTH.getProductId())) {
            return "3月";
        } else if (TextUtils.equals(productId, VipManager.ProductType.SIX_MONTH.getProductId())) {
            return "半年";
        } else if (TextUtils.equals(productId, VipManager.ProductType.ONE_MONTH.getProductId())) {
            return "1月";
        } else {
            return "";
        }
    }

    public boolean hasValidSubscription() {
        return IapHelper.getInstance().hasValidSubscription();
    }

    /**
     * 用户是否可以访问 Vip 功能
     */
    public boolean hasVipAccess() {
        // Access is granted if any one of these holds: an active subscription per PayApi, a
        // signed-in account per AccountManager2, or AppConfig.isPartner(false). The checks run in
        // that order and stop at the first true one.
        return IapHelper.getInstance().hasValidSubscription()
                || AccountManager2.getInstance().isUserLoggedIn()
                || AppConfig.isPartner(false);
    }


    private void queryPurchases(final Activity activity) {
        // First stage of restoring: on success, listeners are told only if hasValidPurchase finds
        // a purchase among the known product ids. Otherwise the lifetime-only owned query runs
        // instead.
        PayApi.PurchaseListener restorePurchaseListener = new PayApi.PurchaseListener() {
            @Override
            public void onSuccess(int priceType, OwnedPurchasesResult purchasesResult) {
                if (HuaweiIapManager.hasValidPurchase(purchasesResult, durationToProductId.values(), priceType)) {
                    for (PayApi.PurchaseListener listener : listeners) {
                        listener.onSuccess(priceType, purchasesResult);
                    }
                } else {
                    LogUtils.log(IapHelper.LOG_TAG, "未查询到用户的订阅，现查询用户是否已购买非消耗商品");
                    syncOwnedPurchases(activity, true);
                }
            }

            @Override
            public void onFailure(int code) {
                // A failed subscription query still falls back, but with onlyCheckLifetime false,
                // so the owned query is not limited to lifetime products.
                syncOwnedPurchases(activity, false);
            }
        };
        // Type 2 is the subscription plan type from getPlanType; both flags are true for this
        // first query.
        PayApi.PayRequest queryPurchaseRequest = new PayApi.PayRequest(2, null);
        IapHelper.getInstance().queryOwnedPurchases(activity, queryPurchaseRequest, true, true, restorePurchaseListener);
    }

    public static void checkIapSupport(final Activity activity) {
        // Nothing happens when VIP is closed. Otherwise a successful environment check leads
        // straight into restoring purchases.
        if (VipManager.isVipOpen()) {
            VipManager.getInstance().checkIapEnvironment(activity, false, false, new PayApi.PayCallback<Status>() {
                @Override
                public void onResult(Status data) {
                    VipManager.getInstance().restorePurchases(activity);
                }

                @Override
                public void onError(int errorCode, Exception e) {
                    LogUtils.log(IapHelper.LOG_TAG, "query iap support code: " + errorCode);
                    // Errors are only logged. The area-not-supported code gets its own message,
                    // any other nonzero code gets another, and 0 logs nothing more.
                    if (errorCode == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        LogUtils.log(IapHelper.LOG_TAG, "this is area is not support iap");
                    } else if (errorCode != 0) {
                        LogUtils.log(IapHelper.LOG_TAG, "user not install or update hms core");
                    }
                }
            });
        }
    }

    public void restorePurchases(final Activity activity) {
        queryPurchases(activity);
    }

    /**
     * 按终身商品和订阅商品分别查询商品信息
     */
    public void queryProducts(final Activity activity, List<String> productIds, final PayApi.PayCallback<List<ProductInfo>> callback) {
        // Products are split because PayApi.queryProducts takes one type per call. For
        // ["id_product_vip","id_subscribe_one_month"] it is called once with type 1 and once with
        // type 2, and callback is handed to both calls. An empty list starts no query at all.
        List<String> lifePurchaseId = new ArrayList<>();
        List<String> subsPurchaseId = new ArrayList<>();
        for (String productId : productIds) {
            int type = VipManager.getPlanType(productId);
            if (type == 1) {
                lifePurchaseId.add(productId);
            } else {
                subsPurchaseId.add(productId);
            }
        }

        if (!lifePurchaseId.isEmpty()) {
            IapHelper.getInstance().queryProducts(activity, lifePurchaseId, 1, callback);
        }
        if (!subsPurchaseId.isEmpty()) {
            IapHelper.getInstance().queryProducts(activity, subsPurchaseId, 2, callback);
        }
    }

    public void purchase(final Activity activity, final String productId, final PayApi.PayCallback<PayApi.PayResult<PurchaseResultInfo>> callback) {
        // The plan type is computed once and captured, so the error path knows whether the product
        // was lifetime or a subscription.
        final int type = getPlanType(productId);
        PayApi.PayCallback<PayApi.PayResult<PurchaseResultInfo>> payListener =
                new PayApi.PayCallback<PayApi.PayResult<PurchaseResultInfo>>() {

                    @Override
                    public void onResult(PayApi.PayResult<PurchaseResultInfo> payResult) {
                        // An already-owned result starts a restore query before the caller's
                        // callback runs, so listeners also receive the owned purchases.
                        if (payResult.code == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                            restorePurchases(activity);
                        }
                        if (callback != null) {
                            callback.onResult(payResult);
                        }
                    }

                    @Override
                    public void onError(int i, Exception e) {
                        // Passing true lets a not-logged-in error open the sign-in screen. Only an
                        // already-owned status changes what happens next.
                        int resultCode = PayErrorHandler.handleError(activity, e, true);
                        if (resultCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                            // If the product is already owned, a lifetime product is re-synced
                            // through the lifetime-only owned query, while a subscription is
                            // passed to consumePurchase with type 0. Either way the caller still
                            // receives onError.
                            if (type == 1) { //终身
                                syncOwnedPurchases(activity, true);
                            } else if (type == 2) { //订阅
                                IapHelper.getInstance().consumePurchase(activity, productId, 0);
                            }
                        }
                        if (callback != null) {
                            callback.onError(i, e);
                        }
                    }
                };

        IapHelper.getInstance().purchase(activity, productId, type, payListener);
    }


    /**
     * 查询用户已购买的非订阅商品，结果分发给所有监听器
     *
     * @param onlyCheckLifetime 是否只查询终身商品
     */
    private void syncOwnedPurchases(final Activity activity, boolean onlyCheckLifetime) {
        // Type 1 is the lifetime plan type. checkLifetime is false here, unlike in the first stage
        // of queryPurchases.
        PayApi.PayRequest request = new PayApi.PayRequest(1, null);
        IapHelper.getInstance().queryOwnedPurchases(activity, request, false, onlyCheckLifetime, new PayApi.PurchaseListener() {
            @Override
            public void onSuccess(int priceType, OwnedPurchasesResult ownedPurchasesResult) {
                // Both outcomes, success and failure alike, go to every registered listener
                // without filtering.
                for (PayApi.PurchaseListener l : listeners) {
                    l.onSuccess(priceType, ownedPurchasesResult);
                }
            }

            @Override
            public void onFailure(int code) {
                for (PayApi.PurchaseListener l : listeners) {
                    l.onFailure(code);
                }
            }
        });
    }

    public void checkIapEnvironment(Activity activity, boolean restoreValidPurchase,
                                    boolean restoreNotValidPurchase,
                                    PayApi.PayCallback<Status> callback) {

        IapHelper.getInstance().checkIapEnvironment(activity, restoreValidPurchase, restoreNotValidPurchase, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the host activity's results, such as those for screens started under
        // IapHelper's request codes, to the shared PayApi.
        IapHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

}
