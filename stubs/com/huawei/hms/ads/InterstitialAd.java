// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): an
// interstitial ad. No network: loadAd succeeds on the main thread for any non-empty ad id; show
// opens PlaceholderInterstitialActivity once, which reports opened, clicked and closed.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adId)) {
                if (adListener != null) {
                    adListener.onAdFailed(AdParam.ErrorCode.INVALID_REQUEST);
                }
                return;
            }
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        show((Context) activity);
    }

    /** Shows from the context the ad was made with. */
    public void show() {
        show(context);
    }

    private void show(Context from) {
        if (!loaded || from == null) {
            return;
        }
        // A loaded ad shows once.
        loaded = false;
        PlaceholderInterstitialActivity.start(from, adId, new PlaceholderInterstitialActivity.Callbacks() {
            @Override
            public void onShow() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onClick() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onClose() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
