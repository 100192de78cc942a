/*
 * Wraps the HMS in-app purchase client behind PayApi. It checks whether purchasing is available,
 * queries products and owned purchases, opens the purchase and management screens, and turns their
 * results into callbacks while keeping a local VIP flag. Calls that open a system screen store
 * their callback in a field first. onActivityResult then completes that callback by matching the
 * request code, so the host Activity must forward its results to this instance.
 * checkIapEnvironment shares statusCallback with the login branch of onActivityResult, and
 * purchase shares purchaseCallback with the buy and subscribe branches. Each field holds one
 * pending callback at a time, and a new call overwrites the old one.
 */
package com.weldevia.android.hwpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.weldevia.android.util.AdSender;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * One instance carries the pending callbacks and the VIP flag from a request to its later result,
 * so the instance that started a flow must also be the one that receives onActivityResult.
 */
public class HuaweiIapManager implements PayApi {

    /**
     * This key is passed to SignatureUtils.verify by hasValidPurchase, parseSubscriptionResult and
     * parsePurchaseResult, so changing it affects every signature check in this class.
     */
    private static final String PUBLIC_KEY = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAiOyrWAZFm9MqZxfxnJ8rvOCJfHJEjKxra5UZnzjUHDHKqcikUGLP/DvsM/qt7Yq1bkZ3lPQVpOUj9CMNUP+nlqgWDhe53HcMmwjr0DFKZSioCAd9ie15kqXOx6qqAbTyWm65I5rsKTKhnPiZIgm+UKDEL5FxgBuiF+6VUxwg89K0jXajRkTtI59VJVQ4W9dRlhfda56QGTPWAL/zJwf/EaJgaF9YRr84BwbPxLqlWaFMqaHUW6bf0+UPOU6vKpoJYAhkkM5C/FoWhJS3XBG8ryiA5eXO1zAruJ1xvFawhafDTyH4GC3+0PNNKqRAivoBp/Xndu6m/oyVrfp2LaZpRa19qYa4vTPtMVceyXrff7P1G/8cHwKO461E/dnOsW51GUuVBpiGjgZcW6fSyE9bweHAAhHfMsQspdnNwzZju5Vwqc1WvOn5u7T+40qiJZSf51JK4s5TxyjXhyrY1EraSXayngIeMPct/Y1MMRzCiMHFFMcie2IJ40clc/aqDXUXAgMBAAE=";

    /**
     * Starts from the persisted state read through VipHelper, so hasValidSubscription returns the
     * last saved value before any query has run.
     */
    private boolean vip = VipHelper.isVipProductState();
    /**
     * Becomes true only when onActivityResult gets a login result with return code 0; a successful
     * checkIapEnvironment leaves it unchanged.
     */
    private boolean loggedIn = false;
    private PayCallback<PayApi.PayResult<PurchaseResultInfo>> purchaseCallback;
    private PayCallback<Status> statusCallback;

    @Override
    public boolean isLogin() {
        return loggedIn;
    }

    @Override
    public boolean hasValidSubscription() {
        return vip;
    }

    /**
     * Dispatches on the request code. Login codes complete statusCallback. Buy and subscribe codes
     * parse the returned Intent, may set VIP and complete purchaseCallback. Any other request code
     * is ignored without touching state.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PayResult<PurchaseResultInfo> result;

        // Either request code is handled as a login result.
        if (requestCode == MSG_HAS_COME_HEADER_LOGIN || requestCode == 4) {
            // Stays -1 when no Intent came back and becomes 60000 when an Intent came back without
            // RESULT_OK; otherwise it takes the parsed response code. For example, RESULT_CANCELED
            // with a non-null Intent reports 60000 to onError.
            int rtnCode = -1;
            if (data != null) {
                rtnCode = 60000;
                if (resultCode == Activity.RESULT_OK) {
                    rtnCode = IapClientHelper.parseRespCodeFromIntent(data);
                    IapClientHelper.parseAccountFlagFromIntent(data);

                    if (rtnCode == 0) {
                        Logger2.d("hwpay", ("登录成功"));
                        loggedIn = true;
                        // On success the callback receives null as its Status, unlike
                        // checkIapEnvironment's success path, which passes the result's Status.
                        if (statusCallback != null)statusCallback.onResult(null);
                        return;
                    }
                }
            }
            // Every failure path resets both login and VIP state before notifying, so
            // hasValidSubscription is already false when onError runs.
            loggedIn = false;
            setVip(false);
            PayCallback<Status> callback = statusCallback;
            if (callback != null)
                callback.onError(rtnCode, null);
            statusCallback = null;
            return;
        }

        if (requestCode == MSG_HAS_COME_HEADER_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned code is 0 only when the client reported 0 and the signature check
                // passed; a failed check yields -1002 and does not set VIP.
                result = parsePurchaseResult(activity, data);
                if (result.code == 0) {
                    // Vip购买成功, 刷新数据本地保存.
                    setVip(true);
                }
            } else {
                // A non-OK result code becomes 60000 with no purchase info, the same value the
                // login branch uses for a non-OK result.
                result = new PayResult<>(60000, null, TYPE_BUY);
            }

            Logger2.d("hwpay", "购买商品完成，用户状态修改成vip: "+vip);

            PayCallback<PayResult<PurchaseResultInfo>> callback = purchaseCallback;
            if (callback != null) {
                callback.onResult(result);
            }
            // Cleared after delivery, so a later result with the same request code finds no
            // callback to call.
            purchaseCallback = null;
            return;
        }

        if (requestCode == MSG_HAS_COME_HEADER_SUBSCRIBE) {
            if (resultCode == Activity.RESULT_OK) {
                // Same flow as the buy branch, but parsed with parseSubscriptionResult, which also
                // reads the subscription data after verification.
                result = parseSubscriptionResult(activity, data);
                if (result.code == 0) {
                    // Vip购买成功, 刷新数据本地保存.
                    setVip(true);
                }
            } else {
                result = new PayResult<>(60000, null, TYPE_SUBS);
            }

            Logger2.d("hwpay", "订阅完成，用户状态修改成vip: "+vip);

            PayCallback<PayResult<PurchaseResultInfo>> callback = purchaseCallback;
            if (callback != null) {
                callback.onResult(result);
            }
            purchaseCallback = null;
            return;
        }
    }

    /**
     * Asks the client whether purchasing is available. Success passes the result's Status to
     * statusCallback. On failure the code may launch the login resolution instead, in which case
     * the outcome arrives later through onActivityResult with request code 2101.
     */
    @Override
    public void checkIapEnvironment(final Activity activity, final boolean showResolution,boolean useActivity, PayCallback<Status> callback) {
        statusCallback = callback;
        Task<IsEnvReadyResult> task=null;
        // useActivity selects the getIapClient overload taking an Activity; the cast in the other
        // branch forces the Context overload.
        if (useActivity)
            task = Iap.getIapClient(activity).isEnvReady();
        else
            task = Iap.getIapClient((Context) activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        Logger2.d("hwpay", ("环境验证成功"));
                        if (statusCallback != null) {
                            statusCallback.onResult(result != null ? result.getStatus() : null);
                        }
                        statusCallback = null;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // When the activity is gone the failure is dropped entirely: VIP is not
                        // reset and statusCallback stays set.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // Reported to onError for any exception that is not an IapApiException.
                        int rtnCode = -1001;
                        if (exception instanceof IapApiException) {
                            Status status = ((IapApiException) exception).getStatus();
                            rtnCode = status.getStatusCode();
                            // 监测当前手机环境是否支持华为内购
                            {
                                // Any IapApiException clears VIP before the code is examined, so a
                                // region failure also resets the local flag.
                                setVip(false);
                                // For code 60050, logged as not logged in, the login resolution
                                // starts only when the status has one and showResolution is true.
                                // Returning here keeps statusCallback pending for the login branch
                                // of onActivityResult.
                                if (rtnCode == 60050) {
                                    Logger2.d("hwpay", ("用户未登录，准备跳转到登录界面"));
                                    if (status.hasResolution() && showResolution) {
                                        IapHelper.startResolution(activity, status, MSG_HAS_COME_HEADER_LOGIN);
                                        return;
                                    }
                                } else if (rtnCode == 60054) {
                                    Logger2.d("hwpay", ("当前地区不支持华为内购"));
                                } else {
                                    rtnCode = status.getStatusCode();
                                }

                                Logger2.d("hwpay", ("判断当前环境是否支持华为内支付请求失败，重置vip状态： ") + vip);
                            }
                        }
                        if (statusCallback == null) {
                            return;
                        }
                        statusCallback.onError(rtnCode, exception);
                        statusCallback = null;
                    }
                });
    }

    /**
     * These request codes are passed to startResolution and startResolutionForResult and matched
     * in onActivityResult; they must not collide with other request codes the host Activity
     * handles.
     */
    private static final int MSG_HAS_COME_HEADER_LOGIN = 2101; // 登录
    private static final int MSG_HAS_COME_HEADER_BUY = 2102; // 购买商品
    private static final int MSG_HAS_COME_HEADER_SUBSCRIBE = 2103; // 订阅

    /**
     * The same numbers are sent as priceType in requests, so these constants double as request
     * types.
     */
    private static final int TYPE_BUY = 1;
    private static final int TYPE_SUBS = 2;
    /**
     * Queries owned items of request.type. It may change VIP from the outcome, then hands the raw
     * result or the failure to listener.
     */
    @Override
    public void queryOwnedPurchases(final Context cxt, final PayRequest request, final boolean checkStatus, final boolean markPurchased, final PurchaseListener listener) {
        final OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(request.type);
        // The payload is used as a continuation token only for TYPE_BUY and only when it is
        // non-empty; for subscriptions it is ignored.
        if (request.type == TYPE_BUY && !TextUtils.isEmpty(request.payload)) { // pageToken
            req.setContinuationToken(request.payload);
        }

        Logger2.d("hwpay", ("开始查询商品订阅或购买情况： ") + request.type);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(cxt).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    Logger2.d("hwpay", (("查询已购买或订阅商品成功, 商品类型： ") + request.type
                            + ("，商品数量：") + result.getInAppPurchaseDataList().size()));
                    //取到对应id的订阅信息
                    boolean success = hasValidPurchase(result, VipManager.durationToProductId.values(), request.type);
                    // VIP becomes true whenever a valid purchase is found. It is also overwritten
                    // with the result when checkStatus is false and markPurchased is true. For
                    // example, checkStatus true with no valid purchase leaves vip as it was.
                    if (success||(!checkStatus&&markPurchased))
                        setVip(success);
                }
                Logger2.d("hwpay", ("查询购买和订阅结果成功，当前用户状态是否为vip:") + vip);
                if (listener != null) {
                    // The listener gets the result even when it is null or has no data list.
                    listener.onSuccess(request.type, result);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger2.d("hwpay", ("查询购买商品状态异常"));
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int errorCode = apiException.getStatusCode();
                    Logger2.e("hwpay", (("返回错误码=")+errorCode));
                    // Only code 60050 clears VIP; other failures leave the current state.
                    if (errorCode == 60050){
                        // 华为账户没登录 设置vip为false
                        Logger2.d("hwpay", ("华为账户没登录 设置vip为false"));
                        setVip(false);
                    }
                    Logger2.d("hwpay", ("查询购买和订阅结果错误，当前用户状态是否为vip:") + vip);
                }
                if (listener != null) {
                    listener.onFailure(request.type);
                }
            }
        });
    }

    /**
     * Returns false without sending a request when ids is null or empty. true means only that the
     * request was started; the products or the error code arrive later through callback.
     */
    @Override
    public boolean queryProducts(final Activity activity, List<String> ids, final int type,
                                 final PayCallback<List<ProductInfo>> callback) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        Logger2.d("hwpay", (("开始查询商品列表情况,产品类型： ") + type));

        // The copy decouples the request from later changes to the caller's list.
        ArrayList<String> productList = new ArrayList<>(ids);
        ProductInfoReq req = new ProductInfoReq();
        // 传入固定的priceType, productId
        // priceType: 0：消耗型商品;1：非消耗型商品;2：订阅型商品
        req.setPriceType(type);
        req.setProductIds(productList);
        Activity activity2 = activity;
        Task<ProductInfoResult> task = Iap.getIapClient(activity2).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        // Obtain the result of product information.
                        if (result != null && result.getProductInfoList() != null) {
                            Logger2.d("hwpay", (("查询产品商品列表成功, 产品类型：") + type
                                    + (";配置数量: ") + result.getProductInfoList().size()));
                        }
                        // Checked after logging, so results for a destroyed activity are dropped
                        // and the callback is never called.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(result != null ? result.getProductInfoList() : null);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        if (activity.isDestroyed()) {
                            return;
                        }
                        if (callback != null) {
                            // An IapApiException passes its own status code; any other exception
                            // is reported as -1001.
                            if (exception instanceof IapApiException) {
                                Logger2.d("hwpay", (("查询商品列表异常，产品类型:") + type+";exception"+((IapApiException) exception).getStatusCode()));
                                callback.onError(((IapApiException) exception).getStatusCode(), exception);
                            }
                            else {
                                Logger2.d("hwpay", (("查询商品列表异常 产品类型：") + type+ "-1001"));
                                callback.onError(-1001, exception);
                            }

                        }
                    }
                });
        return true;
    }

    /**
     * Stores the callback before sending the request, so both the task listeners and
     * onActivityResult can complete it. A second purchase before the first finishes replaces the
     * earlier callback.
     */
    @Override
    public void purchase(final Activity activity, String productId, final int type,
                         PayCallback<PayResult<PurchaseResultInfo>> callback) {
        purchaseCallback = callback;
        createPurchaseIntent(activity, productId, type);
    }

    private void createPurchaseIntent(final Activity activity, String productId, final int type) {
        PurchaseIntentReq req = buildPurchaseIntentReq(type, productId);

        Iap.getIapClient(activity).createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        if (result != null && result.getStatus().hasResolution()) {
                            try {
                                // Any type other than TYPE_BUY uses the subscribe code. For
                                // example, type 0 returns as 2103 and is parsed by
                                // parseSubscriptionResult.
                                int requestCode = type == TYPE_BUY ? MSG_HAS_COME_HEADER_BUY : MSG_HAS_COME_HEADER_SUBSCRIBE;
                                result.getStatus().startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException exp) {
                                // error process while launching the in-app purchase
                            }
                        } else {
                            // A null result, or one without a resolution, is reported through
                            // onResult with code -1003 rather than through onError.
                            Logger2.d("hwpay", (("购买商品返回结果为空: ") + type));
                            purchaseCallback.onResult(new PayResult<>(-1003, null, type));
                            purchaseCallback = null;
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception error) {
                Logger2.d("hwpay", (("购买商品返回结果异常: ") + type));
                // 处理错误
                if (activity.isDestroyed()) {
                    return;
                }
                if (purchaseCallback != null) {
                    // Every failure is reported as -1001, whatever the exception type.
                    purchaseCallback.onError(-1001, error);
                }
                purchaseCallback = null;
            }
        });
    }

    /**
     * Opens an IAP activity when the task succeeds. Type 0 sends request type 3 with the product
     * id, type 1 sends type 2, and any other value sends the request without setting a type.
     * Failures go to PayErrorHandler.handleError.
     */
    @Override
    public void consumePurchase(final Activity activity, String productId, int type) {
        StartIapActivityReq req = new StartIapActivityReq();
        if (type == 0) { // 订阅
            req.setType(3);
            req.setSubscribeProductId(productId);
        } else if (type == 1) {
            req.setType(2);
        }
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                if (result != null) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PayErrorHandler.handleError(activity, e, true);
            }
        });
    }

    /**
     * The product id also serves as the developer payload.
     */
    private static PurchaseIntentReq buildPurchaseIntentReq(int type, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(type);
        req.setDeveloperPayload(productId);
        return req;
    }

    /**
     * Scans the purchase data strings and decides on the first entry whose product id is in
     * purchaseIds. If its signature fails, the result is false. Otherwise TYPE_BUY needs purchase
     * state 0 and TYPE_SUBS needs isSubValid. A null result, empty ids, no matching entry or a
     * parse failure all give false.
     */
    public static boolean hasValidPurchase(OwnedPurchasesResult result, Collection<String> purchaseIds, int type) {
        if (result == null || purchaseIds.isEmpty()) {
            Log.e("hwpay", "OwnedPurchasesResult is null");
            return false;
        }
        List<String> dataList = result.getInAppPurchaseDataList();
        for (String data : dataList) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);

                if (purchaseIds.contains(inAppPurchaseData.getProductId())) {
                    // The signature list is read at the same position as the data list, so the two
                    // lists must stay parallel.
                    int index = dataList.indexOf(data);
                    // 返回商品的支付签名数据，使用您自己的RSA公钥验证数据的完整性。
                    String signature = result.getInAppSignature().get(index);
                    if (SignatureUtils.verify(data,
                            signature, PUBLIC_KEY)) {
                        if (type == TYPE_BUY) {
                            // Purchase state 0 is the only state counted as purchased.
                            boolean success = inAppPurchaseData.getPurchaseState() == 0;
                            Log.d("hwpay", "是否已经购买： " + success);
                            return success;
                        } else if (type == TYPE_SUBS) {
                            boolean success = inAppPurchaseData.isSubValid();
                            Log.d("hwpay", "订阅是否合法： " + success);
                            return success;
                        }
                    } else {
                        Log.e("hwpay", "check the data signature fail");
                        return false;
                    }
                }
            } catch (JSONException e) {
                Log.e("hwpay", "parse InAppPurchaseData JSONException", e);
                // Parsing stops at the first malformed entry, so the remaining entries are never
                // checked and false is returned.
                break;
            }
        }
        return false;
    }

    /**
     * Returns -1 when there is no Intent, no parsed info or unreadable purchase data. It returns
     * -1002 when the signature check fails. In any other case it returns the client's own return
     * code together with the parsed info.
     */
    private static PayResult<PurchaseResultInfo> parseSubscriptionResult(Activity activity, Intent data) {
        if (data != null) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            if (purchaseResultInfo == null) {
                return new PayResult<>(-1, null, TYPE_SUBS);
            }

            int rtnCode = purchaseResultInfo.getReturnCode();
            Logger2.d("hwpay", (("订阅商品返回：onActivityResult, code: ") + purchaseResultInfo.getReturnCode()));

            if (rtnCode == 0) {
                boolean b = SignatureUtils.verify(purchaseResultInfo.getInAppPurchaseData(),
                        purchaseResultInfo.getInAppDataSignature(), PUBLIC_KEY);
                if (!b) {
                    Logger2.d("hwpay", ("验证订阅结果签名错误"));
                    rtnCode = -1002;
                } else {
                    try {
                        InAppPurchaseData purchaseData = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                        boolean subValid = purchaseData.isSubValid();
                        Log.d("hwpay", "订阅是否合法： " + subValid);
                        if (subValid) {
                            return new PayResult<>(0, purchaseResultInfo, TYPE_SUBS);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rtnCode = -1;
                    }
                }
            }

            return new PayResult<>(rtnCode, purchaseResultInfo, TYPE_SUBS);
        } else {
            return new PayResult<>(-1, null, TYPE_SUBS);
        }
    }

    /**
     * Like parseSubscriptionResult, but it only verifies the signature: code 0 with a valid
     * signature stays 0, and an invalid one becomes -1002.
     */
    private static PayResult<PurchaseResultInfo> parsePurchaseResult(Activity activity, Intent data) {
        if (data != null) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            if (purchaseResultInfo == null) {
                return new PayResult<>(-1, null, TYPE_BUY);
            }
            int rtnCode = purchaseResultInfo.getReturnCode();
            Logger2.d("hwpay", "购买商品返回：onActivityResult, code: " + purchaseResultInfo.getReturnCode());

            if (purchaseResultInfo.getReturnCode() == 0) {
                boolean b = SignatureUtils.verify(purchaseResultInfo.getInAppPurchaseData(),
                        purchaseResultInfo.getInAppDataSignature(), PUBLIC_KEY);
                Logger2.d("hwpay", "购买完成后验证签名结果："+b);
                if (!b) {
                    rtnCode = -1002;
                }
            }
            return new PayResult<>(rtnCode, purchaseResultInfo, TYPE_BUY);
        }
        return new PayResult<>(-1, null, TYPE_BUY);
    }

    /**
     * Each call persists the value through VipHelper and reports it through AdSender, even when
     * the value has not changed.
     */
    private void setVip(boolean value) {
        vip = value;
        VipHelper.setVipProductState(value);
        new AdSender().report(value);
    }
}
