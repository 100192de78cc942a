/*
 * Runs a splash-screen ad waterfall for one ad position. loadSplash checks the show policy, gets
 * the priority list of ad units and hands them to tryLoadSource, which starts either a Huawei
 * SplashView load or a Pangle splash load. Each source's callbacks share sourceIndex, adSources
 * and adClicked. A failure moves on to the next unit, and a successful load cancels the pending
 * timeout. Every way the flow ends goes through timeoutRunnable: the delayed timeout, an ad being
 * dismissed or closed, a render failure, or the policy refusing the ad. release cancels any
 * pending run and empties the container.
 */
package com.weldevia.android.data.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.data.ads.tt.TtAdSdkHolder;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.ui.activity.VipPurchaseActivity;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.DensityUtil;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;

import java.util.List;

public class SplashAdManager {
    /**
     * Used both as the delay before timeoutRunnable ends the flow and as the timeout passed to the
     * Pangle splash load.
     */
    private static final int SPLASH_TIMEOUT_MS = 3000; // 开屏超时时间
    private Activity activity;
    // 广告容器
    ViewGroup container;
    // 去广告按钮
    View removeAdButton;
    // 华为开屏
    private SplashView splashView;

    // 广告回调
    SplashCallback callback;

    // +================以下为业务数据===========================
    String adPositionId;
    // 超时或广告结束后执行的任务
    final AdFlagTask timeoutRunnable;
    // 所有配置的开屏广告
    List<AdConfig.AdUnit> adSources;
    // 当前尝试的广告源下标
    int sourceIndex = 0;
    // 在开屏页期间是否点击了广告
    boolean adClicked;
    // +================以下为运行时临时缓存数据=================
    // 开屏广告显示的方向
    private int orientation;
    // 点击去广告时是否以Application打开会员购买页
    private boolean canRemoveAds;

    /**
     * Delegates with canRemoveAds set to true.
     */
    public SplashAdManager(@NonNull Activity activity, @NonNull ViewGroup container,
                           @NonNull View splashView, @NonNull View removeAdButton,
                           @NonNull String adPositionId, @NonNull AdFlagTask timeoutRunnable) {
        this(activity, container, splashView, removeAdButton, adPositionId,
                true, timeoutRunnable);
    }

    public SplashAdManager(@NonNull Activity activity, @NonNull ViewGroup container,
                           @NonNull View splashView, @NonNull View removeAdButton,
                           @NonNull String adPositionId, boolean canRemoveAds,
                           @NonNull AdFlagTask timeoutRunnable) {
        this.activity = activity;
        this.container = container;
        // The view passed in must really be a SplashView, or this cast throws ClassCastException.
        this.splashView = (SplashView) splashView;
        this.removeAdButton = removeAdButton;
        this.adPositionId = adPositionId;
        this.timeoutRunnable = timeoutRunnable;
        this.adClicked = false;
        this.canRemoveAds = canRemoveAds;
        // Stays -1 until updateOrientation sets 1 or 0, and loadSplash calls that first.
        this.orientation = -1;
        // The listener is attached at construction, so the button works whenever an ad path makes
        // it visible.
        setupRemoveAdClick();
    }

    /**
     * With canRemoveAds the purchase page is started from the application context with true,
     * otherwise from this activity with false. Either way the VIP show statistic "removead_" +
     * adPositionId is sent, e.g. "removead_launch" for position "launch".
     */
    private void setupRemoveAdClick() {
        removeAdButton.setOnClickListener(v -> {
            if(canRemoveAds){
                VipPurchaseActivity.start(WeldeViaApplication.getAppContext(), true);
            }else{
                VipPurchaseActivity.start(activity, false);
            }
            StatisticsSender.getInstance().sendStatisticsWithEx1("VIP","show", "removead_"+adPositionId,false);
        });
    }

    // 加载华为广告
    private void loadHmsSplash(String sourceAdId) {
        AdParam adParam;
        SplashView.SplashAdLoadListener adListener;
        Logger2.d("AdMgr", "screen Orientation=" + orientation);
        // The configured unit id is resolved through the hms ad source together with the position
        // id before it is requested.
        final String adId = InsertAdManager.getInstance().
                getAdSource(AdConstants.AdTypeCodes.hms).
                resolveId(adPositionId, sourceAdId);

        adParam = new AdParam.Builder().build();

        // showNextSplashAd records whether a failure here handed the flow to another source.
        adListener = new SplashView.SplashAdLoadListener() {
            // 是否已转去加载下一个广告源
            boolean showNextSplashAd = false;

            @Override
            public void onAdFailedToLoad(int i) {
                // 广告加载失败，i为错误码
                Logger2.e("AdMgr", "HMS 加载开屏失败" + "errorCode=" + i + " 广告ID：" + adId);
                reportEvent("load_fail", "hms", String.valueOf(i));

                // The pre-increment advances the shared index before the retry. For example, index
                // 0 fails, sourceIndex becomes 1, and with two units the second one loads and this
                // becomes true.
                showNextSplashAd = tryLoadSource(adSources, ++sourceIndex);
            }

            // 开屏广告展示结束时调用
            @Override
            public void onAdDismissed() {
                Logger2.e("AdMgr", "HMS onAdDismissed showNextSplashAd:" + showNextSplashAd, adId);
                // Once a later source has taken over, a dismissal from this failed attempt must
                // not end the flow.
                if (showNextSplashAd) {
                    return;
                }
                // Drops the delayed timeout and runs the exit task right away, unless its getFlag
                // already returns true, so it does not run twice.
                MainHandler.removeCallbacks(timeoutRunnable);
                if (!timeoutRunnable.getFlag()) {
                    MainHandler.post(timeoutRunnable);
                }
            }

            // 广告加载成功时调用
            @Override
            public void onAdLoaded() {
                // 加载成功后取消超时任务
                MainHandler.removeCallbacks(timeoutRunnable);
            }
        };
        SplashAdDisplayListener displayListener = new SplashAdDisplayListener() {
            // 广告展示时调用
            @Override
            public void onAdShowed() {
                Logger2.d("AdMgr", "onAdShow 开屏广告展示", adId);
                // Re-enables the position that loadSplash disabled and stores the show time in
                // AdPrefs.
                InsertAdManager.getInstance().setAdEnabled(adPositionId, true);
                AdPrefs.setLastShowTime(adPositionId, System.currentTimeMillis());

                reportEvent("show", "hms", adId);
            }

            // 广告点击时调用
            @Override
            public void onAdClick() {
                Logger2.d("AdMgr", "onAdClick 开屏广告点击", adId);
                // isClicked later reports this flag.
                adClicked = true;
                reportEvent("click", "hms", adId);
            }
        };
        // 注册开屏广告状态监听和参数
        splashView.setAdDisplayListener(displayListener);
        splashView.setAudioFocusType(1);
        // 请求广告
        splashView.load(adId, orientation, adParam, adListener);
        // Reported only after the load request has been issued.
        reportEvent("loading", "hms", adId);
    }

    public void updateOrientation() {
        // Portrait maps to 1 and every other value, landscape or undefined, maps to 0. The result
        // is passed to SplashView.load.
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = 1;
        } else {
            this.orientation = 0;
        }
        Logger2.d("AdMgr", "screen Orientation=" + "ss:" + this.orientation);
    }

    /**
     * Lets outside code record a click that these listeners did not see.
     */
    public void markClicked() {
        this.adClicked = true;
    }

    /**
     * Disables the position and rewinds the index before each attempt, so calling this again
     * restarts the waterfall from the first unit.
     */
    public void loadSplash() {
        updateOrientation();
        InsertAdManager.getInstance().setAdEnabled(adPositionId, false);

        this.sourceIndex = 0;
        if (AdShowPolicy.canShowAdNoGlobalGap(adPositionId)) {
            this.adSources = InsertAdManager.getInstance().getPriorityList(adPositionId);
            tryLoadSource(adSources, sourceIndex);

            // Posted even when tryLoadSource found nothing to load, so the flow still ends after
            // 3000 ms.
            MainHandler.postDelayed(timeoutRunnable, SPLASH_TIMEOUT_MS);
        } else {
            // 不满足展示条件，则直接结束流程
            timeoutRunnable.run();
        }
    }

    /**
     * Returns true only when an HMS or Pangle load was started. It returns false if the activity
     * is finishing, the list is null, the index is past the end, or the entry is null. Units of
     * any other source are skipped by recursion, which keeps sourceIndex in step. For example,
     * [other, pangle] from 0 sets sourceIndex to 1 and loads the Pangle unit.
     */
    final boolean tryLoadSource(List<AdConfig.AdUnit> sources, int i) {
        if (activity.isFinishing()) {
            Logger2.e("AdMgr", "开屏Activity finish");
            return false;
        }

        if (sources == null) {
            return false;
        }

        if (i >= sources.size()) {
            Logger2.d("AdMgr", "开屏所有广告源已经轮询完");
            return false;
        }

        // A null entry stops the waterfall here instead of being skipped.
        AdConfig.AdUnit sourceAdId = sources.get(i);
        if (sourceAdId == null) {
            Logger2.d("AdMgr", "开屏sourceAdId is empty");
            return false;
        }

        if (TextUtils.equals(sourceAdId.source, AdConstants.AdTypeCodes.hms)) {
            loadHmsSplash(sourceAdId.adId);
        } else if(TextUtils.equals(sourceAdId.source, AdConstants.AdTypeCodes.pangle)) {
            loadPangleSplash(sourceAdId.adId);
        }else{
            sourceIndex = i + 1;
            return tryLoadSource(sources, sourceIndex);
        }

        return true;
    }

    /**
     * Cancels the pending exit task and clears any ad view shown in the container.
     */
    public void release() {
        MainHandler.removeCallbacks(timeoutRunnable);
        if (container != null) {
            container.removeAllViews();
        }
    }

    private void loadPangleSplash(String sourceAdId) {
        Logger2.d("AdMgr", "screen Orientation=" + orientation);
        final String adId = InsertAdManager.getInstance().
                getAdSource(AdConstants.AdTypeCodes.pangle).
                resolveId(adPositionId, sourceAdId);

        // Width is in dp. Height is in px: screen height minus 120 dp. For example, with 2400 px
        // at density 3 that is 2400 − 360 = 2040 px, which is sent as 680 dp for the express size
        // and as px for the image size.
        float expressWidth = DensityUtil.getScreenWidthDp(activity);
        int expressHeight = DensityUtil.getScreenHeight(activity) - DensityUtil.dp2px(activity, 120.0F);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressWidth, DensityUtil.pxToDp(activity, expressHeight))
                .setImageAcceptedSize(DensityUtil.getScreenWidth(activity), expressHeight)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        reportEvent("loading", "pangle", adId);
        // The SDK is also given SPLASH_TIMEOUT_MS as its own load timeout.
        TtAdSdkHolder.getAdNative().loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadSuccess() {
                Logger2.d("AdMgr", "CSJ 开屏广告请求成功", adId);
                reportEvent("load_suc", "pangle", adId);

                // 加载成功后取消超时任务
                MainHandler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Logger2.e("AdMgr", "CSJ 加载开屏失败" + "errorMsg:" + csjAdError.getMsg()
                        + " errCode:" + csjAdError.getCode() + " 广告ID：" + adId);
                reportEvent("load_fail", "pangle", String.valueOf(csjAdError.getCode()));

                // The return value is not used. When no unit is left, the flow ends when the
                // delayed timeout fires.
                tryLoadSource(adSources, ++sourceIndex);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                Logger2.d("AdMgr", "CSJ 开屏广告渲染成功", adId);
                // The callback fires before the ad view is added to the container.
                if (callback != null) {
                    callback.onSplashShown();
                }

                // The remove-ad button appears only when VipManager.isVipOpen() is true.
                if (VipManager.isVipOpen()) {
                    removeAdButton.setVisibility(View.VISIBLE);
                }
                csjSplashAd.showSplashView(container);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Logger2.d("AdMgr", "CSJ onSplashAdClick 开屏广告点击", adId);
                        adClicked = true;
                        reportEvent("click", "pangle", adId);
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        Logger2.d("AdMgr", "CSJ onSplashAdClose 开屏广告关闭", adId);
                        // Closing the ad ends the flow by posting the exit task.
                        MainHandler.post(timeoutRunnable);
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Logger2.d("AdMgr", "CSJ onSplashAdShow 开屏广告展示", adId);
                        InsertAdManager.getInstance().setAdEnabled(adPositionId, true);
                        AdPrefs.setLastShowTime(adPositionId, System.currentTimeMillis());
                        reportEvent("show", "pangle", adId);
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Logger2.e("AdMgr", "CSJ 开屏广告渲染失败" + "errorMsg:" + csjAdError.getMsg() + " errCode:" + csjAdError.getCode() + " 广告ID：" + adId);
                // A render failure ends the flow instead of moving on to the next unit.
                MainHandler.post(timeoutRunnable);
            }
        }, SPLASH_TIMEOUT_MS);
    }

    public boolean isClicked() {
        return adClicked;
    }

    /**
     * Builds the key as position_event_source, e.g. "launch", "show" and "hms" give
     * "launch_show_hms", and sends it along with the raw event and the id.
     */
    final void reportEvent(String event, String adSource, String adId) {
        String eventKey = adPositionId + "_" + event + "_" + adSource;

        Logger2.d("AdMgr", eventKey, adId);
        AdShowPolicy.sendAdStatistics(event, eventKey, adId);
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets the screen react when a Pangle splash is about to be displayed.
     */
    public interface SplashCallback {
        void onSplashShown();
    }
}
