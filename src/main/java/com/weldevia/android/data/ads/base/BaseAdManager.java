package com.weldevia.android.data.ads.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.hms.AdItem;
import com.huawei.hms.ads.BannerAdSize;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad source: the unit id of each scene and the ad items made for them. posIds holds the ids
 * in use, defaultIds the portrait ones and overrideIds the landscape ones.
 */
public abstract class BaseAdManager {
    public Map<String, String> posIds = new HashMap<>();
    public Map<String, String> defaultIds = new HashMap<>();
    public Map<String, String> overrideIds = new HashMap<>();
    // scene + posId -> item
    public Map<String, AdItem> ads = new HashMap<>();

    /**
     * The unit id for a scene: the id from the cloud config when it has one, else the scene's id
     * in posIds.
     */
    public String resolveId(String sceneId, String cloudAdId) {
        if (!TextUtils.isEmpty(cloudAdId)) {
            return cloudAdId;
        }
        return posIds.get(sceneId);
    }

    /**
     * True when the item made for this scene and unit id holds a loaded ad.
     */
    public synchronized boolean isReady(String sceneId, String posId) {
        AdItem item = ads.get(sceneId + posId);
        return item != null && item.isReady();
    }

    public abstract boolean showInterstitial(Context context, String sceneId, String cloudAdId);

    public abstract AdItem createAd(String posId, AdConstants.AdFormat format, String scene);

    public abstract boolean showBanner(Context context, ViewGroup viewGroup, String sceneId, String cloudAdId, AdConstants.AdFormat type, BannerAdSize bannerAdSize,
                                       InsertAdManager.AdShowListener adLoadListener);
}
