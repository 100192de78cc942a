// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk; not served by any registry here):
// a loaded splash ad; the stand-in's one is a placeholder view (PlaceholderAds.SplashAd).
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {
    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        /** closeType: 1 skipped, 2 count-down over. */
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
