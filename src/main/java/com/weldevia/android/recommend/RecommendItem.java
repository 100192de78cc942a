/*
 * Gson model of one recommendation entry, filled from the JSON stored for each position.
 */
package com.weldevia.android.recommend;

import com.google.gson.annotations.SerializedName;

/**
 * describe : 推荐数据
 */
public class RecommendItem
{
    /**
     * 是否开启
     */
    @SerializedName("switch")
    public boolean switchEnabled = false;

    /**
     * 是否vip用户显示
     */
    @SerializedName("vip_show")
    public boolean vipShow = false;

    /**
     * 图标地址
     */
    @SerializedName("icon_url")
    public String iconUrl;

    /**
     * Compared with RecommendHelper's TYPE_ constants to pick the click action.
     */
    @SerializedName("type")
    public int type;

    @SerializedName("package_name")
    public String packageName;

    // 行为触发跳转地址
    @SerializedName("jump_url")
    public String jumpUrl;

    /**
     * Holds a parameter name, not a value; onItemClick appends the ad id under it.
     */
    @SerializedName("gaid")
    public String gaid;

    @SerializedName("android_id")
    public String androidId;

    //应用的包名
    @SerializedName("placement")
    public String placement;
}
