/*
 * Base class for one ad placement, tied to a scene and a source. Subclasses do the actual load,
 * show, native and banner requests, and this class supplies the shared event reporting. resolveId
 * builds a scene_suffix_source key, logs it and forwards statistics for every format except
 * banners. markRequested records show times. The loading flag is shared state that subclasses set
 * and clear to refuse overlapping requests.
 */
package com.weldevia.android.data.ads.hms;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdPrefs;
import com.weldevia.android.data.ads.AdShowPolicy;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.base.BaseAdManager;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.ads.BannerAdSize;

public abstract class AdItem {
    protected String posId;
    protected AdConstants.AdFormat type;
    /**
     * Set by subclasses when a request starts and cleared in their callbacks. While it is true,
     * new load requests return early.
     */
    protected boolean loading = false;
    protected String scene;
    protected String source;

    public AdItem(AdConstants.AdFormat type, String posId, String scene, String source) {
        this.posId = posId;
        this.type = type;
        this.scene = scene;
        this.source = source;
    }

    public String getPosId() {
        return posId;
    }

    protected abstract String getSource();

    public abstract boolean isRewardVideo();

    public abstract boolean isReady();

    public abstract void release();


    public abstract void load(Context context, InsertAdManager.AdShowListener loadCallback);

    public abstract boolean show(Context context);

    public abstract boolean loadNative(Context context, ViewGroup container, InsertAdManager.AdShowListener loadCallback);

    public abstract boolean loadBanner(Context context, ViewGroup container, BannerAdSize bannerAdSize, InsertAdManager.AdShowListener loadCallback);


    /**
     * Stores the current time as this scene's last show time. The global insert-ad time is also
     * updated, except for the background insert scene.
     */
    protected void markRequested() {
        AdPrefs.setLastShowTime(scene, System.currentTimeMillis());
        if (!TextUtils.equals(scene, AdConstants.AdSceneIds.bgInsert)) {
            AppConfig.setInsertAdTime(System.currentTimeMillis());
        }
    }


    /**
     * The message is joined to toString() with no separator, so the item's details follow the text
     * directly.
     */
    public void log(String msg) {
        Logger2.info("AdMgr", msg + toString());
    }

    @Override
    public String toString() {
        return "AdItem{" + "posId='" + posId + '\'' + ", scene='" + scene + '\'' + ", source='" + getSource() + '\'' + ", type=" + type + '}';
    }

    /**
     * With scene "home", suffix "click" and a getSource() of "pangle", the key is
     * "home_click_pangle". It uses getSource(), not the source field.
     */
    protected String buildKey(String suffix) {
        return scene + "_" + suffix + "_" + getSource();
    }

    public void resolveId(String suffix, String value) {
        String key = buildKey(suffix);
        Logger2.info("AdMgr", key + " posId=" + posId, value);
        // The manager lookup uses the source field, not getSource(). The scene's override id is
        // compared with posId only so the result can be logged; it does not change what is
        // reported.
        BaseAdManager adSource = InsertAdManager.getInstance().getAdSource(source);
        if (adSource != null) {
            String posiId = adSource.overrideIds.get(scene);
            if (TextUtils.equals(posiId, posId)) {
                Logger2.info("AdMgr", posId + " 为横屏广告id");
            } else {
                Logger2.info("AdMgr", posId + " 为竖屏广告id或者云控id");
            }
        }

        // Banner events are still logged above but never sent as statistics.
        if (type == AdConstants.AdFormat.BANNER) return;
        AdShowPolicy.sendAdStatistics(suffix, key, value);
    }

}
