package com.weldevia.android.data.ads;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    /**
     * Fallback when no config is stored: ads switched off for the position, one unit with source
     * "1001" (AdTypeCodes.hms) and an empty ad id, and no interval or new-user delay.
     */
    static AdConfig defaultConfig(String posId) {
        AdConfig config = new AdConfig();
        config.isShow = false;
        config.adsPriority = new ArrayList<>();
        AdUnit adUnit = new AdUnit(AdConstants.AdTypeCodes.hms, "");
        config.adsPriority.add(adUnit);
        config.showInterval = 0;
        config.newUserAvoidTime = 0;
        return config;
    }

    public static class AdUnit {
        @SerializedName("source")
        public String source;

        @SerializedName("ad_id")
        public String adId;

        public AdUnit(String adSource, String adId) {
            this.source = adSource;
            this.adId = adId;
        }

    }

    @SerializedName("is_show")
    public boolean isShow;

    @SerializedName("ads_priority")
    public List<AdUnit> adsPriority;

    @SerializedName("show_interval")
    public int showInterval;

    @SerializedName("new_user_avoid_time")
    public int newUserAvoidTime;
}
