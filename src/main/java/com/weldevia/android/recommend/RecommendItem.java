package com.weldevia.android.recommend;

import IlIl1I111IIII.lIIIl11ll11.Il1llll111.lIIllllII1I.Il1llll111_2;

/**
 * describe : 推荐数据
 */
public class RecommendItem
{
    /**
     * 是否开启
     */
    @Il1llll111_2("switch")
    public boolean switchEnabled = false;

    /**
     * 是否vip用户显示
     */
    @Il1llll111_2("vip_show")
    public boolean vipShow = false;

    /**
     * 图标地址
     */
    @Il1llll111_2("icon_url")
    public String iconUrl;

    /**
     * Selects the action taken in RecommendHelper.onItemClick. Values other than the TYPE_
     * constants do nothing.
     */
    @Il1llll111_2("type")
    public int type;

    @Il1llll111_2("package_name")
    public String packageName;

    // 行为触发跳转地址
    @Il1llll111_2("jump_url")
    public String jumpUrl;

    /**
     * Holds a query parameter name, not the ad id itself.
     */
    @Il1llll111_2("gaid")
    public String gaid;

    /**
     * Holds a query parameter name for the device id.
     */
    @Il1llll111_2("android_id")
    public String androidId;

    //应用的包名
    @Il1llll111_2("placement")
    public String placement;
}
