// Stand-in for the HMS IAP SDK (not served by any registry here), not the SDK: the client that
// Iap.getIapClient returns. The environment is ready, products are listed with a plain price,
// the payment screen (IapStandInActivity) can only cancel, and owned purchases are only those a
// test set through Iap.setOwnedPurchaseForTest.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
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
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IapClient {

    static final String EXTRA_RETURN_CODE = "returnCode";
    static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    static final String EXTRA_PURCHASE_SIGNATURE = "inAppDataSignature";

    private static final double PLAIN_PRICE = 0.99;

    private final Context context;

    IapClient(Context context) {
        this.context = context;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.fromResult(new IsEnvReadyResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS)));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        String price = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(PLAIN_PRICE);
        List<ProductInfo> products = new ArrayList<>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                products.add(new ProductInfo(productId, price));
            }
        }
        return Task.fromResult(new ProductInfoResult(products));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        String[] owned = Iap.getOwnedPurchase(req.getPriceType());
        if (owned != null) {
            data.add(owned[0]);
            signatures.add(owned[1]);
        }
        return Task.fromResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (isOwned(req.getPriceType(), req.getProductId())) {
            return Task.fromException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_OWNED, "product owned", null)));
        }
        Intent pay = new Intent(context, IapStandInActivity.class)
                .putExtra(IapStandInActivity.EXTRA_PRODUCT_ID, req.getProductId());
        return Task.fromResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, null, pay)));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        Intent screen = new Intent(context, IapStandInActivity.class)
                .putExtra(IapStandInActivity.EXTRA_SCREEN_TYPE, req.getType());
        return Task.fromResult(new StartIapActivityResult(screen));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_PURCHASE_SIGNATURE));
    }

    private static boolean isOwned(int priceType, String productId) {
        String[] owned = Iap.getOwnedPurchase(priceType);
        if (owned == null || productId == null) {
            return false;
        }
        try {
            return productId.equals(new InAppPurchaseData(owned[0]).getProductId());
        } catch (JSONException e) {
            return false;
        }
    }
}
