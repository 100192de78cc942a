/*
 * Routes ad requests for a second ad network over the same BaseAdManager plumbing. The constructor
 * fills the inherited scene-to-unit-id maps, and each show call resolves a unit id from the ad
 * source and scene. Items come from createAd, which caches one PangleAd per ad source and unit id
 * in the shared ads map. Interstitials are only ever handed to InsertAdHandlerActivity with the
 * pangle type code, after isReady accepts the unit. Banner and native requests load directly
 * through the cached item, with the same failure callback as the sibling dispatcher when no id
 * resolves.
 */
package com.weldevia.android.data.ads.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.InsertAdHandlerActivity;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.hms.AdItem;
import com.weldevia.android.data.ads.hms.PangleAd;
import com.huawei.hms.ads.BannerAdSize;

public class SecondaryAdDispatcher extends BaseAdManager {

    /**
     * posIds and defaultIds hold the AdUnitIdsSecondary id for each of the nine scenes, and
     * overrideIds holds the AdUnitIdsPrimary id. All three maps cover the same nine scene keys.
     */
    public SecondaryAdDispatcher() {
        posIds.put(AdConstants.AdSceneIds.launchSplash, AdConstants.AdUnitIdsSecondary.launchSplash);
        posIds.put(AdConstants.AdSceneIds.vappSplash, AdConstants.AdUnitIdsSecondary.vappSplash);
        posIds.put(AdConstants.AdSceneIds.shortcutSplash, AdConstants.AdUnitIdsSecondary.shortcutSplash);
        posIds.put(AdConstants.AdSceneIds.bgInsert, AdConstants.AdUnitIdsSecondary.bgInsert);
        posIds.put(AdConstants.AdSceneIds.mainInsert, AdConstants.AdUnitIdsSecondary.mainInsert);
        posIds.put(AdConstants.AdSceneIds.resumeInsert, AdConstants.AdUnitIdsSecondary.resumeInsert);
        posIds.put(AdConstants.AdSceneIds.vappInsert, AdConstants.AdUnitIdsSecondary.vappInsert);
        posIds.put(AdConstants.AdSceneIds.shortcutInsert, AdConstants.AdUnitIdsSecondary.shortcutInsert);
        posIds.put(AdConstants.AdSceneIds.mainBanner, AdConstants.AdUnitIdsSecondary.mainBanner);

        defaultIds.put(AdConstants.AdSceneIds.launchSplash, AdConstants.AdUnitIdsSecondary.launchSplash);
        defaultIds.put(AdConstants.AdSceneIds.vappSplash, AdConstants.AdUnitIdsSecondary.vappSplash);
        defaultIds.put(AdConstants.AdSceneIds.shortcutSplash, AdConstants.AdUnitIdsSecondary.shortcutSplash);
        defaultIds.put(AdConstants.AdSceneIds.bgInsert, AdConstants.AdUnitIdsSecondary.bgInsert);
        defaultIds.put(AdConstants.AdSceneIds.mainInsert, AdConstants.AdUnitIdsSecondary.mainInsert);
        defaultIds.put(AdConstants.AdSceneIds.resumeInsert, AdConstants.AdUnitIdsSecondary.resumeInsert);
        defaultIds.put(AdConstants.AdSceneIds.vappInsert, AdConstants.AdUnitIdsSecondary.vappInsert);
        defaultIds.put(AdConstants.AdSceneIds.shortcutInsert, AdConstants.AdUnitIdsSecondary.shortcutInsert);
        defaultIds.put(AdConstants.AdSceneIds.mainBanner, AdConstants.AdUnitIdsSecondary.mainBanner);

        overrideIds.put(AdConstants.AdSceneIds.launchSplash, AdConstants.AdUnitIdsPrimary.launchSplash);
        overrideIds.put(AdConstants.AdSceneIds.vappSplash, AdConstants.AdUnitIdsPrimary.vappSplash);
        overrideIds.put(AdConstants.AdSceneIds.shortcutSplash, AdConstants.AdUnitIdsPrimary.shortcutSplash);
        overrideIds.put(AdConstants.AdSceneIds.bgInsert, AdConstants.AdUnitIdsPrimary.bgInsert);
        overrideIds.put(AdConstants.AdSceneIds.mainInsert, AdConstants.AdUnitIdsPrimary.mainInsert);
        overrideIds.put(AdConstants.AdSceneIds.resumeInsert, AdConstants.AdUnitIdsPrimary.resumeInsert);
        overrideIds.put(AdConstants.AdSceneIds.vappInsert, AdConstants.AdUnitIdsPrimary.vappInsert);
        overrideIds.put(AdConstants.AdSceneIds.shortcutInsert, AdConstants.AdUnitIdsPrimary.shortcutInsert);
        overrideIds.put(AdConstants.AdSceneIds.mainBanner, AdConstants.AdUnitIdsPrimary.mainBanner);
    }

    @Override
    public boolean showInterstitial(Context context, String adSource, String scene) {
        String posId = resolveId(adSource, scene);
        // Unlike the sibling dispatcher, an empty or null id returns false here with no log line.
        if (TextUtils.isEmpty(posId)) {
            return false;
        } else {
            // 交给中转 Activity 展示，本方法始终返回 false
            if (isReady(adSource, posId)) {
                // There is no AppConfig switch and no in-place show path in this class. After the
                // launch, control falls through to the final return below.
                InsertAdHandlerActivity.launch(AdConstants.AdTypeCodes.pangle, posId, adSource);
            } else {
                return false;
            }
        }
        // Reached only from the ready branch, so a successful launch and a refused one look the
        // same to the caller.
        return false;
    }

    @Override
    public synchronized AdItem createAd(String posId, AdConstants.AdFormat format, String scene) {
        // Same caching rule as the sibling dispatcher. The key is the scene argument followed by
        // the unit id, and the show methods pass the ad source as that scene. Only a missing key
        // builds a new PangleAd, and synchronized makes the lookup and the insert one step.
        String key = scene + posId;
        AdItem item = ads.get(key);
        if (item == null) {
            item = new PangleAd(format, posId, scene);
            ads.put(key, item);
        }
        return item;
    }

    @Override
    public boolean showBanner(Context context, ViewGroup viewGroup, String adSource, String scene, AdConstants.AdFormat type, BannerAdSize bannerAdSize,
                              InsertAdManager.AdShowListener adLoadListener) {
        String posId = resolveId(adSource, scene);
        // No resolved id: the optional listener is told of failure with a null ad, code -1 and an
        // empty message, and no item is created.
        if (TextUtils.isEmpty(posId)) {
            if (adLoadListener != null) {
                adLoadListener.onAdFailed(null, -1, "");
            }
            return false;
        }
        // BANNER loads through loadBanner with the given size. Any other format is created as
        // NATIVE and loaded with loadNative, without bannerAdSize.
        if (type == AdConstants.AdFormat.BANNER) {
            AdItem item = createAd(posId, AdConstants.AdFormat.BANNER, adSource);
            return item.loadBanner(context, viewGroup, bannerAdSize, adLoadListener);
        } else {
            AdItem item = createAd(posId, AdConstants.AdFormat.NATIVE, adSource);
            return item.loadNative(context, viewGroup, adLoadListener);
        }
    }
}
