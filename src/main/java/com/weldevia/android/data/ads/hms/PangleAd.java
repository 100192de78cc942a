/*
 * Serves one placement through the openadsdk SDK, covering INSERT full-screen video and BANNER
 * express ads; the format is fixed by the type given at construction. load preloads a full-screen
 * video and keeps it in a CachedFullScreenAd once the SDK reports it cached. show then plays that
 * ad in an Activity, drops the cache and marks the scene as shown. loadBanner requests one express
 * ad, renders it and places the view into the caller's container once rendering succeeds. Each
 * step reports loading, load_suc, load_fail, show and click through resolveId, and the inherited
 * loading flag blocks overlapping requests.
 */
package com.weldevia.android.data.ads.hms;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.tt.TtAdSdkHolder;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.ads.BannerAdSize;

import java.util.List;

public class PangleAd extends AdItem {
    /**
     * Holds the preloaded full-screen ad from the cached callback until showFullScreenAd uses it.
     * Null means nothing is cached.
     */
    private CachedFullScreenAd fullScreenAd;
    /**
     * The banner currently held. A newer banner destroys the old one, and release destroys this
     * one.
     */
    private TTNativeExpressAd bannerAd;


    public PangleAd(AdConstants.AdFormat type, String posId, String scene) {
        super(type, posId, scene, AdConstants.AdTypeCodes.pangle);
    }

    @Override
    public boolean isReady() {
        // Ready only when an ad is cached and still valid: under 55 minutes old and the user has
        // no VIP access.
        return fullScreenAd != null && fullScreenAd.isValid();
    }

    @Override
    public boolean isRewardVideo() {
        return false;
    }


    @Override
    protected String getSource() {
        // This literal goes into statistics keys, while the source field passed to the superclass
        // is used for the manager lookup.
        return "pangle";
    }

    @Override
    public void release() {
        // Only the banner is freed here; a cached full-screen ad stays held.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void load(Context context, InsertAdManager.AdShowListener listener) {
        // Only INSERT items preload here; banners go through loadBanner.
        if (type != AdConstants.AdFormat.INSERT) return;
        if (loading) {
            return;
        }
        // A valid cached ad makes a new request unnecessary. An expired or VIP-invalidated one
        // falls through and is replaced.
        if (fullScreenAd != null && fullScreenAd.isValid()) {
            Logger2.info("AdMgr", "插屏广告有可用缓存，不去加载");
            return;
        }
        // The flag is set before the request so that a second call made before any callback
        // returns early.
        loading = true;
        resolveId("loading", posId);
        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setCodeId(posId)
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
                .build();
        // 请求插屏全屏视频广告，结果在回调中处理
        TtAdSdkHolder.getAdNative().loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {

                // Clearing the flag lets a later load retry. The SDK error code becomes the
                // reported value.
                loading = false;
                Logger2.error("AdMgr", "CSJ insert load fail:" + s + " errorCode:" + i + " posId:" + posId);
                resolveId("load_fail", String.valueOf(i));
                InsertAdManager.notifyFailed(listener, PangleAd.this, i, s);
            }


            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                //不要在这里缓存ad，而应该在下面的onFullScreenVideoCached(TTFullScreenVideoAd ad)回调方法中缓存
                loading = false;
                // The ad is not stored yet, so isReady stays false until the cached callback below
                // arrives, even though loading is already cleared.
                Logger2.info("AdMgr", "==callback:onFullScreenVideoAdLoad==");

            }

            @Override
            public void onFullScreenVideoCached() {
                // This no-argument overload only logs. The overload that receives the ad is the
                // one that stores it.
                Logger2.info("AdMgr", "==callback:onFullScreenVideoCached==");

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Logger2.info("AdMgr", "===callback:onFullScreenVideoCached 2===");
                loading = false;
                // A null ad ends here without notifying the listener, so it hears neither success
                // nor failure.
                if (ttFullScreenVideoAd == null) {
                    return;
                }
                resolveId("load_suc", posId);
                //缓存广告对象，有这个对象，就不需要再次去load 同样的广告
                fullScreenAd = new CachedFullScreenAd(ttFullScreenVideoAd);
                // The listener is told of success as soon as the ad is cached, before anything is
                // shown. The 55-minute validity clock starts at the wrapper's creation on the line
                // above.
                InsertAdManager.notifyShown(listener, PangleAd.this);


                // Of these interaction callbacks, only the bar click reports an event, and
                // onAdClose only logs.
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        resolveId("click", posId);

                    }

                    @Override
                    public void onAdClose() {
                        Logger2.info("AdMgr", "CSJ onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });


            }
        });


    }

    @Override
    public boolean show(Context context) {
        if (type != AdConstants.AdFormat.INSERT) return false;
        // Showing needs an Activity that is not finishing. Any other context logs an error and
        // returns false without touching the cache.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            boolean show = showFullScreenAd(((Activity) context));
            // The scene is marked only when an ad was actually shown, so its last show time
            // follows real displays.
            if (show) {
                markRequested();
            }
            return show;
        }
        Logger2.error("AdMgr", scene + " show context must be Activity", posId);
        return false;
    }

    public boolean showFullScreenAd(Activity activity) {
        boolean showSuc = false;
        // When nothing valid is cached this returns false and does not start a load; callers must
        // call load first.
        if (isReady()) {
            TTFullScreenVideoAd ttFullScreenVideoAd = fullScreenAd.getAd();
            ttFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, scene);
            // Clearing the cache after showing means each loaded ad plays once, and the next show
            // needs a fresh load.
            fullScreenAd.release();
            fullScreenAd = null;
            resolveId("show", posId);
            showSuc = true;
        }
        return showSuc;
    }

    @Override
    public boolean loadNative(Context context, ViewGroup container, InsertAdManager.AdShowListener listener) {
        // Native ads are not supported by this class.
        return false;
    }

    @Override
    public boolean loadBanner(Context context, ViewGroup container, BannerAdSize bannerAdSize, InsertAdManager.AdShowListener listener) {
        // Non-banner items and calls made while a request is pending are refused at once.
        if (type != AdConstants.AdFormat.BANNER || loading) return false;

        // The request asks for one express ad sized 300 by 75, loaded in real time rather than
        // preloaded.
        loading = true;
        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setAdCount(1) //请求广告数量为1条
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求用途为实时加载
                .setExpressViewAcceptedSize(300f, 75f) //期望模板广告view的size
                .build();
        resolveId("loading", posId);
        //请求广告，请求结果在回调中返回
        TtAdSdkHolder.getAdNative().loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                loading = false;
                Logger2.error("AdMgr", "CSJ Banner load failed:" + s + " errorCode:" + i + " posId:" + posId);
                resolveId("load_fail", String.valueOf(i));
                InsertAdManager.notifyFailed(listener, PangleAd.this, i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty or null result only clears the flag; no event is reported and the
                // listener is not called.
                loading = false;
                if (list == null || list.size() == 0) {
                    return;
                }
                resolveId("load_suc", posId);
                // The listener is notified on load, before rendering has finished or failed.
                InsertAdManager.notifyShown(listener, PangleAd.this);
                // The previous banner is destroyed before being replaced, so only one is held at a
                // time.
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
                bannerAd = list.get(0);
                // Sets the rotation interval to 30 * 1000 = 30000 ms, that is 30 seconds.
                bannerAd.setSlideIntervalTime(30 * 1000); //设置轮播间隔 ms
                // Rendering is asynchronous. The view reaches the container only in
                // onRenderSuccess.
                bannerAd.render(); //调用render开始渲染广告
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        resolveId("click", posId);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Logger2.info("AdMgr", "CSJ Banner 渲染失败:" + msg + " errorCode:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Logger2.info("AdMgr", "CSJ Banner 渲染成功");
                        // "show" is reported only after a successful render. The container is
                        // emptied first, so it ends up holding just this centered banner view.
                        resolveId("show", posId);
                        container.removeAllViews();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        container.addView(view, params);
                    }
                });
                //绑定dislike回调，选择不喜欢后移除banner
                bindDislike(bannerAd, context, container);
            }
        });
        // Always returns false; the outcome reaches the caller only through the listener
        // callbacks.
        return false;
    }


    /**
     * 绑定dislike回调
     */
    private void bindDislike(TTNativeExpressAd ttNativeExpressAd, Context context, ViewGroup container) {
        // The dislike dialog needs a live Activity. Otherwise only an error is logged and the
        // banner has no dislike handling.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ttNativeExpressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int i, String s, boolean b) {
                    Logger2.info("AdMgr", "onSelected remove banner");
                    // Choosing dislike empties the container, but bannerAd stays held until
                    // release or the next banner load.
                    if (container != null) {
                        container.removeAllViews();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            Logger2.error("AdMgr", "bindDislike 不是Activity");
        }
    }


    /**
     * Expiry comes from CachedAd; release here only drops the reference to the SDK ad.
     */
    private static class CachedFullScreenAd extends CachedAd<TTFullScreenVideoAd> {
        public CachedFullScreenAd(TTFullScreenVideoAd ad) {
            super(ad);
        }

        @Override
        public void release() {
            if (ad != null) {
                ad = null;
            }
        }
    }


}
