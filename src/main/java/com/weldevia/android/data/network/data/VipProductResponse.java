/*
 * API reply whose payload describes subscription offers: whether subscription is on, the default
 * plan, a forced purchase popup, a popup limit and the plans to show.
 */
package com.weldevia.android.data.network.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipProductResponse extends BaseMessageResponse<VipProductResponse.ProductEntity> {

    public static class ProductEntity {
        /**
         * Plan values arrive as strings in defaultProduct and products, so compare them with these
         * constants using equals, not ==.
         */
        public static final String SUBSCRIBE_ONE_MONTH = "1";
        public static final String SUBSCRIBE_THREE_MONTH = "3";
        public static final String SUBSCRIBE_SIX_MONTH = "6";
        public static final String SUBSCRIBE_ONE_YEAR = "12";
        public static final String BUY_ALL_TIME = "-1";

        /**
         * 是否开启订阅
         */
        @SerializedName("is_open")
        public boolean isOpen;
        /**
         * 默认订阅的时间
         */
        @SerializedName("default_service_life")
        public String defaultProduct;
        /**
         * 强制开启权益购买弹窗
         */
        @SerializedName("is_force_open")
        public boolean isForceOpen;
        /**
         * 订阅弹窗上限
         */
        @SerializedName("upper_limit_times")
        public long mShowTimes;
        /**
         * 支持的订阅时间范围
         */
        @SerializedName("list_show")
        public List<String> products;
    }
}
