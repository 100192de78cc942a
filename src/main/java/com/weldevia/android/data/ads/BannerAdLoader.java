package com.weldevia.android.data.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.weldevia.android.data.ads.base.BaseAdManager;
import com.weldevia.android.data.ads.hms.AdItem;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.ui.activity.VipPurchaseActivity;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.ads.BannerAdSize;

import java.util.List;

/**
 * Loads the banner of one scene into a container, trying the sources of the scene's cloud config
 * in priority order until one delivers.
 */
public class BannerAdLoader {
    private final Activity activity;
    private final ViewGroup container;
    private final View removeAdButton;
    private final String sceneId;
    private final AdConstants.AdFormat format;
    // 所有配置的广告源
    private List<AdConfig.AdUnit> adSources;
    // 当前尝试的广告源下标
    private int sourceIndex;
    // 已展示的广告
    private AdItem shownAd;
    private boolean destroyed;

    private final InsertAdManager.AdShowListener listener = new InsertAdManager.AdShowListener() {
        @Override
        public void onAdFailed(AdItem item, int code, String msg) {
            Logger2.log("AdMgr", "banner load fail " + sceneId + " code:" + code);
            sourceIndex++;
            tryLoadSource();
        }

        @Override
        public void onAdShown(AdItem item) {
            if (destroyed) {
                return;
            }
            shownAd = item;
            AdPrefs.setLastShowTime(sceneId, System.currentTimeMillis());
            container.setVisibility(View.VISIBLE);
            if (removeAdButton != null && VipManager.isVipOpen()) {
                removeAdButton.setVisibility(View.VISIBLE);
            }
        }
    };

    public BannerAdLoader(Activity activity, ViewGroup container, View removeAdButton, String sceneId, AdConstants.AdFormat format) {
        this.activity = activity;
        this.container = container;
        this.removeAdButton = removeAdButton;
        this.sceneId = sceneId;
        this.format = format;
        if (removeAdButton != null) {
            removeAdButton.setOnClickListener(v -> {
                VipPurchaseActivity.start(activity, false);
                StatisticsSender.getInstance().sendStatisticsWithEx1("VIP", "show", "removead_" + sceneId, false);
            });
        }
    }

    /**
     * Does nothing when AdShowPolicy refuses the scene (VIP users among others).
     */
    public void loadBanner() {
        if (!AdShowPolicy.canShowAdNoGlobalGap(sceneId)) {
            return;
        }
        adSources = InsertAdManager.getInstance().getPriorityList(sceneId);
        sourceIndex = 0;
        tryLoadSource();
    }

    private void tryLoadSource() {
        if (destroyed || activity.isFinishing() || adSources == null) {
            return;
        }
        while (sourceIndex < adSources.size()) {
            AdConfig.AdUnit unit = adSources.get(sourceIndex);
            BaseAdManager source = unit == null ? null : InsertAdManager.getInstance().getAdSource(unit.source);
            if (source != null) {
                source.showBanner(activity, container, sceneId, unit.adId, format, BannerAdSize.BANNER_SIZE_360_57, listener);
                return;
            }
            sourceIndex++;
        }
    }

    public void destroyAd() {
        destroyed = true;
        if (shownAd != null) {
            shownAd.release();
            shownAd = null;
        }
        container.removeAllViews();
    }
}
