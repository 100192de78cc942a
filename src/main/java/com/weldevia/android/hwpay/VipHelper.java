/*
 * Keeps the user's VIP purchase state and the bought-product record in PrefStore, and turns that
 * record into product ids. saveBuyProductIds stores the JSON that getBuyProductEntity parses, so
 * getProductNames returns ids only after it has run.
 */
package com.weldevia.android.hwpay;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldevia.android.data.network.data.VipProductResponse;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.android.util.pref.PrefStore;

import java.util.ArrayList;
import java.util.List;

public final class VipHelper {
    public static boolean isVipProductState() {
        return PrefStore.getBoolean("key_user_vip_product_state", false);
    }

    @NonNull
    public static List<String> getProductNames() {
        // An empty list comes back when no record parses, when the record has no products, or when
        // no stored duration maps to a non-empty id through VipManager.durationToProductId.
        VipProductResponse.ProductEntity buyProductEntity = getBuyProductEntity();
        List<String> arrayList = new ArrayList();
        if (!(buyProductEntity == null || buyProductEntity.products == null)) {
            for (String str : buyProductEntity.products) {
                String str2 = VipManager.durationToProductId.get(str);
                if (!TextUtils.isEmpty(str2)) {
                    arrayList.add(str2);
                }
            }
        }
        return arrayList;
    }

    public static void saveBuyProductIds(String json) {
        PrefStore.putString("key_buy_product_ids", json);
    }

    @Nullable
    public static VipProductResponse.ProductEntity getBuyProductEntity() {
        return JsonUtils.fromJson(PrefStore.getString("key_buy_product_ids", ""), VipProductResponse.ProductEntity.class);
    }

    public static void setVipProductState(boolean payed) {
        PrefStore.putBoolean("key_user_vip_product_state", payed);
    }
}
