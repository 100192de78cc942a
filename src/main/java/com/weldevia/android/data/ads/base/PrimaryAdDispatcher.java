/*
 * Routes ad requests for one ad network on top of BaseAdManager. The constructor fills the
 * inherited scene-to-unit-id maps, and each show call first resolves a unit id from the ad source
 * and scene. For interstitials, once isReady accepts the unit, AppConfig.getShowInsertMethod picks
 * one of two paths: hand the unit to InsertAdHandlerActivity with the hms type code, or show it in
 * place. Banner, native and in-place interstitial requests all get their AdItem from createAd.
 * createAd keeps one HmsAdManager per ad source and unit id in the shared ads map, so repeated
 * calls reuse the same object.
 */
package com.weldevia.android.data.ads.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdConstants.AdSceneIds;
import com.weldevia.android.data.ads.AdConstants.AdUnitIdsQuaternary;
import com.weldevia.android.data.ads.AdConstants.AdUnitIdsTertiary;
import com.weldevia.android.data.ads.InsertAdHandlerActivity;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.hms.AdItem;
import com.weldevia.android.data.ads.hms.HmsAdManager;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.ads.BannerAdSize;

public class PrimaryAdDispatcher extends BaseAdManager {

    /**
     * Fills all three inherited maps for the same nine scenes. posIds and defaultIds get the same
     * AdUnitIdsQuaternary values, while overrideIds gets the AdUnitIdsTertiary ones, so the id a
     * scene resolves to depends on which map resolveId reads.
     */
    public PrimaryAdDispatcher() {
        posIds.put(AdSceneIds.launchSplash, AdUnitIdsQuaternary.launchSplash);
        posIds.put(AdSceneIds.vappSplash, AdUnitIdsQuaternary.vappSplash);
        posIds.put(AdSceneIds.shortcutSplash, AdUnitIdsQuaternary.shortcutSplash);
        posIds.put(AdSceneIds.bgInsert, AdUnitIdsQuaternary.bgInsert);
        posIds.put(AdSceneIds.mainInsert, AdUnitIdsQuaternary.mainInsert);
        posIds.put(AdSceneIds.resumeInsert, AdUnitIdsQuaternary.resumeInsert);
        posIds.put(AdSceneIds.vappInsert, AdUnitIdsQuaternary.vappInsert);
        posIds.put(AdSceneIds.shortcutInsert, AdUnitIdsQuaternary.shortcutInsert);
        posIds.put(AdSceneIds.mainBanner, AdUnitIdsQuaternary.mainBanner);

        defaultIds.put(AdSceneIds.launchSplash, AdUnitIdsQuaternary.launchSplash);
        defaultIds.put(AdSceneIds.vappSplash, AdUnitIdsQuaternary.vappSplash);
        defaultIds.put(AdSceneIds.shortcutSplash, AdUnitIdsQuaternary.shortcutSplash);
        defaultIds.put(AdSceneIds.bgInsert, AdUnitIdsQuaternary.bgInsert);
        defaultIds.put(AdSceneIds.mainInsert, AdUnitIdsQuaternary.mainInsert);
        defaultIds.put(AdSceneIds.resumeInsert, AdUnitIdsQuaternary.resumeInsert);
        defaultIds.put(AdSceneIds.vappInsert, AdUnitIdsQuaternary.vappInsert);
        defaultIds.put(AdSceneIds.shortcutInsert, AdUnitIdsQuaternary.shortcutInsert);
        defaultIds.put(AdSceneIds.mainBanner, AdUnitIdsQuaternary.mainBanner);

        overrideIds.put(AdSceneIds.launchSplash, AdUnitIdsTertiary.launchSplash);
        overrideIds.put(AdSceneIds.vappSplash, AdUnitIdsTertiary.vappSplash);
        overrideIds.put(AdSceneIds.shortcutSplash, AdUnitIdsTertiary.shortcutSplash);
        overrideIds.put(AdSceneIds.bgInsert, AdUnitIdsTertiary.bgInsert);
        overrideIds.put(AdSceneIds.mainInsert, AdUnitIdsTertiary.mainInsert);
        overrideIds.put(AdSceneIds.resumeInsert, AdUnitIdsTertiary.resumeInsert);
        overrideIds.put(AdSceneIds.vappInsert, AdUnitIdsTertiary.vappInsert);
        overrideIds.put(AdSceneIds.shortcutInsert, AdUnitIdsTertiary.shortcutInsert);
        overrideIds.put(AdSceneIds.mainBanner, AdUnitIdsTertiary.mainBanner);
    }

    @Override
    public boolean showInterstitial(Context context, String adSource, String scene) {
        String posId = resolveId(adSource, scene);
        // A null or empty id ends the call here with a log line and false, before readiness is
        // checked or any AdItem is created.
        if (TextUtils.isEmpty(posId)) {
            Logger2.log("AdMgr", "show Insert is ad is empty");
            return false;
        } else {
            if (isReady(adSource, posId)) {
                // 通过中转 Activity 展示插屏
                if (AppConfig.getShowInsertMethod() == 1) {
                    // Only a method value of exactly 1 takes this branch. true is returned right
                    // after the launch call, without waiting on any display result.
                    InsertAdHandlerActivity.launch(AdConstants.AdTypeCodes.hms, posId, adSource);
                    return true;
                } else {
                    // adSource goes into the scene argument, so the item is cached under adSource
                    // + posId. This branch shows that item directly, without the activity.
                    AdItem item = createAd(posId, AdConstants.AdFormat.INSERT, adSource);
                    // The result here is whatever the cached item's own show call reports.
                    return item.show(context);
                }
            } else {
                // Not ready: nothing is launched or created, and the caller gets false.
                return false;
            }
        }
    }

    @Override
    public synchronized AdItem createAd(String posId, AdConstants.AdFormat format, String scene) {
        // The key is the plain concatenation of scene and unit id, so scene "main" with id "123"
        // gives "main123". Only a missing key builds and stores a new HmsAdManager, and later
        // calls with the same pair get the stored item. synchronized keeps two threads from both
        // finding no entry and storing two items under one key.
        String key = scene + posId;
        AdItem item = ads.get(key);
        if (item == null) {
            item = new HmsAdManager(format, posId, scene);
            ads.put(key, item);
        }
        return item;
    }

    @Override
    public boolean showBanner(Context context, ViewGroup viewGroup, String adSource, String scene, AdConstants.AdFormat type, BannerAdSize bannerAdSize,
                              InsertAdManager.AdShowListener adLoadListener) {
        String posId = resolveId(adSource, scene);
        // When no id resolves, the listener, if one was given, gets a failure with a null ad, code
        // -1 and an empty message. No item is created and false is returned.
        if (TextUtils.isEmpty(posId)) {
            if (adLoadListener != null) {
                adLoadListener.onAdFailed(null, -1, "");
            }
            return false;
        }
        // Only BANNER goes to loadBanner with the given size. Every other format value is created
        // as NATIVE and loaded through loadNative, which is not passed bannerAdSize.
        if (type == AdConstants.AdFormat.BANNER) {
            AdItem item = createAd(posId, AdConstants.AdFormat.BANNER, adSource);
            return item.loadBanner(context, viewGroup, bannerAdSize, adLoadListener);
        } else {
            AdItem item = createAd(posId, AdConstants.AdFormat.NATIVE, adSource);
            return item.loadNative(context, viewGroup, adLoadListener);
        }
    }
}
