package com.weldevia.android.data.ads;

import IlIl1I111IIII.lIIIl11ll11.Il1llll111.lIIllllII1I.Il1llll111_2;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    /**
     * Fallback when no config is stored: ads switched off for the position, one unit with source
     * "1001" (AdTypeCodes.codeSlot4) and an empty ad id, and no interval or new-user delay.
     */
    static AdConfig defaultConfig(String posId) {
        AdConfig config = new AdConfig();
        config.isShow = false;
        config.adsPriority = new ArrayList<>();
        AdUnit adUnit = new AdUnit("1001", "");
        config.adsPriority.add(adUnit);
        config.showInterval = 0;
        config.newUserAvoidTime = 0;
        return config;
    }

    public static class AdUnit {
        @Il1llll111_2("source")
        public String source;

        @Il1llll111_2("ad_id")
        public String adId;

        public AdUnit(String adSource, String adId) {
            this.source = adSource;
            this.adId = adId;
        }

    }

    @Il1llll111_2("is_show")
    public boolean isShow;

    @Il1llll111_2("ads_priority")
    public List<AdUnit> adsPriority;

    @Il1llll111_2("show_interval")
    public int showInterval;

    @Il1llll111_2("new_user_avoid_time")
    public int newUserAvoidTime;
}
