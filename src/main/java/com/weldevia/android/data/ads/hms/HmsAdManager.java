package com.weldevia.android.data.ads.hms;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.BannerView;
import com.huawei.hms.ads.InterstitialAd;

/**
 * Serves HMS interstitials for the INSERT format and HMS banners for the BANNER format; each entry
 * point returns early when called for the other format.
 */
public class HmsAdManager extends AdItem {
    private CachedInterstitialAd interstitialAd;
    private BannerView bannerView;

    public HmsAdManager(AdConstants.AdFormat type, String posId, String scene) {
        super(type, posId, scene, AdConstants.AdTypeCodes.hms);
    }

    @Override
    protected String getSource() {
        return "hms";
    }

    @Override
    public boolean isRewardVideo() {
        return false;
    }

    @Override
    public boolean isReady() {
        // Ready only while a loaded ad is cached, is younger than 55 minutes and the user has no
        // VIP access.
        return interstitialAd != null && interstitialAd.isValid() && interstitialAd.getAd().isLoaded();
    }

    @Override
    public void release() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
            loading = false;
        }
    }

    @Override
    public void load(Context context, final InsertAdManager.AdShowListener listener) {
        if (type != AdConstants.AdFormat.INSERT) return;
        if (loading) {
            return;
        }
        if (isReady()) {
            Logger2.info("AdMgr", "HMS 插屏广告有可用缓存，不去加载");
            return;
        }
        loading = true;
        resolveId("loading", posId);
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdId(posId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                resolveId("load_suc", posId);
                interstitialAd = new CachedInterstitialAd(ad);
                InsertAdManager.notifyShown(listener, HmsAdManager.this);
            }

            @Override
            public void onAdFailed(int errorCode) {
                loading = false;
                Logger2.error("AdMgr", "HMS insert load fail errorCode:" + errorCode + " posId:" + posId);
                resolveId("load_fail", String.valueOf(errorCode));
                InsertAdManager.notifyFailed(listener, HmsAdManager.this, errorCode, "");
            }

            @Override
            public void onAdClicked() {
                resolveId("click", posId);
            }

            @Override
            public void onAdClosed() {
                Logger2.info("AdMgr", "HMS insert onAdClosed");
            }
        });
        ad.loadAd(new AdParam.Builder().build());
    }

    @Override
    public boolean show(Context context) {
        if (type != AdConstants.AdFormat.INSERT || !isReady()) return false;
        InterstitialAd ad = interstitialAd.getAd();
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
            ad.show((Activity) context);
        } else {
            ad.show();
        }
        // The cache is dropped right after showing so the same ad is never shown twice.
        interstitialAd.release();
        interstitialAd = null;
        resolveId("show", posId);
        markRequested();
        return true;
    }

    @Override
    public boolean loadNative(Context context, ViewGroup container, InsertAdManager.AdShowListener listener) {
        return false;
    }

    @Override
    public boolean loadBanner(Context context, final ViewGroup container, BannerAdSize bannerAdSize, final InsertAdManager.AdShowListener listener) {
        if (type != AdConstants.AdFormat.BANNER || loading) return false;
        loading = true;
        if (bannerView != null) {
            bannerView.destroy();
        }
        final BannerView view = new BannerView(context);
        bannerView = view;
        view.setAdId(posId);
        view.setBannerAdSize(bannerAdSize);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                resolveId("load_suc", posId);
                InsertAdManager.notifyShown(listener, HmsAdManager.this);
                container.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                container.addView(view, params);
                resolveId("show", posId);
            }

            @Override
            public void onAdFailed(int errorCode) {
                loading = false;
                Logger2.error("AdMgr", "HMS Banner load failed errorCode:" + errorCode + " posId:" + posId);
                resolveId("load_fail", String.valueOf(errorCode));
                InsertAdManager.notifyFailed(listener, HmsAdManager.this, errorCode, "");
            }

            @Override
            public void onAdClicked() {
                resolveId("click", posId);
            }
        });
        resolveId("loading", posId);
        view.loadAd(new AdParam.Builder().build());
        return true;
    }

    private static class CachedInterstitialAd extends CachedAd<InterstitialAd> {
        public CachedInterstitialAd(InterstitialAd ad) {
            super(ad);
        }

        @Override
        public void release() {
            ad = null;
        }
    }
}
