package com.weldevia.android.data.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.weldevia.android.data.ads.base.BaseAdManager;
import com.weldevia.android.data.ads.base.PrimaryAdDispatcher;
import com.weldevia.android.data.ads.base.SecondaryAdDispatcher;
import com.weldevia.android.data.ads.hms.AdItem;
import com.weldevia.android.data.ads.tt.TtAdSdkHolder;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.framework.utils.log.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and shows the interstitials of each scene through the sources of the scene's cloud config,
 * in their priority order: HMS ("1001", PrimaryAdDispatcher) and Pangle ("1010",
 * SecondaryAdDispatcher).
 */
public class InsertAdManager {
    private static final String TAG = "AdMgr";
    private static volatile InsertAdManager instance;

    /**
     * Cleared while the main screen is paused; the interstitial shown when a vapp launched from
     * the main screen finishes waits for it.
     */
    public static boolean enabled = false;

    /** Package of the vapp being launched; its next resume may show an interstitial. */
    public String currentAdPosition;
    /** Where that vapp was launched from: 1 main or loading screen, 2 shortcut. */
    public int currentAdIndex;

    private final Map<String, BaseAdManager> adSources = new HashMap<>();
    // scene -> whether its splash ad was shown (set false when a splash starts, true once shown)
    private final Map<String, Boolean> adEnabled = new ConcurrentHashMap<>();

    private InsertAdManager() {
        adSources.put(AdConstants.AdTypeCodes.hms, new PrimaryAdDispatcher());
        adSources.put(AdConstants.AdTypeCodes.pangle, new SecondaryAdDispatcher());
    }

    public static InsertAdManager getInstance() {
        if (instance == null) {
            synchronized (InsertAdManager.class) {
                if (instance == null) {
                    instance = new InsertAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the Pangle SDK; later calls do nothing.
     */
    public void init(Context context) {
        TtAdSdkHolder.init(context.getApplicationContext());
    }

    public void setCurrentAd(String pkg, int index) {
        currentAdPosition = pkg;
        currentAdIndex = index;
    }

    public String getCurrentAdPosition() {
        return currentAdPosition;
    }

    public void setAdEnabled(String sceneId, boolean enabled) {
        adEnabled.put(sceneId, enabled);
    }

    public BaseAdManager getAdSource(String code) {
        return adSources.get(code);
    }

    /**
     * The scene's ad units in priority order, from the cloud config.
     */
    public List<AdConfig.AdUnit> getPriorityList(String sceneId) {
        AdConfig config = AdPrefs.getAdConfig(sceneId);
        return config == null ? null : config.adsPriority;
    }

    /**
     * Pads report the requested orientation: landscape uses each source's landscape unit ids,
     * anything else the portrait ones.
     */
    public void onScreenOrientationChanged(int requestedOrientation) {
        boolean landscape = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        Logger2.log(TAG, "onScreenOrientationChanged landscape:" + landscape);
        for (BaseAdManager source : adSources.values()) {
            source.posIds.putAll(landscape ? source.overrideIds : source.defaultIds);
        }
    }

    /**
     * Preloads the scene's interstitial from every source of its config. Nothing is loaded for a
     * scene switched off or for VIP users.
     */
    public void loadInsertAd(Context context, String sceneId) {
        AdConfig config = AdPrefs.getAdConfig(sceneId);
        if (config == null || !config.isShow || config.adsPriority == null
                || VipManager.getInstance().hasVipAccess()) {
            return;
        }
        for (AdConfig.AdUnit unit : config.adsPriority) {
            BaseAdManager source = unit == null ? null : getAdSource(unit.source);
            if (source == null) {
                continue;
            }
            String posId = source.resolveId(sceneId, unit.adId);
            if (!TextUtils.isEmpty(posId)) {
                source.createAd(posId, AdConstants.AdFormat.INSERT, sceneId).load(context, null);
            }
        }
    }

    /**
     * Shows the scene's interstitial when AdShowPolicy allows it, from the first source in
     * priority order that has one loaded.
     */
    public void showInsertAd(Context context, String sceneId) {
        if (!AdShowPolicy.canShowInsertAd(sceneId)) {
            return;
        }
        List<AdConfig.AdUnit> units = getPriorityList(sceneId);
        if (units == null) {
            return;
        }
        for (AdConfig.AdUnit unit : units) {
            BaseAdManager source = unit == null ? null : getAdSource(unit.source);
            if (source == null) {
                continue;
            }
            String posId = source.resolveId(sceneId, unit.adId);
            if (!TextUtils.isEmpty(posId) && source.isReady(sceneId, posId)) {
                Logger2.log(TAG, "showInsertAd " + sceneId + " source:" + unit.source);
                source.showInterstitial(context, sceneId, unit.adId);
                return;
            }
        }
        Logger2.log(TAG, "showInsertAd no ad ready:" + sceneId);
    }

    public static void notifyFailed(AdShowListener listener, AdItem item, int code, String msg) {
        if (listener != null) {
            listener.onAdFailed(item, code, msg);
        }
    }

    public static void notifyShown(AdShowListener listener, AdItem item) {
        if (listener != null) {
            listener.onAdShown(item);
        }
    }

    public interface AdShowListener {
        void onAdFailed(AdItem item, int code, String msg);

        /** The ad is loaded and handed to the caller. */
        void onAdShown(AdItem item);
    }
}
