// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): a banner ad
// view. No network: loadAd puts a placeholder of the banner size in the view on the main thread
// for any non-empty ad id and reports it loaded; a tap reports a click.
package com.huawei.hms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adId;
    private BannerAdSize bannerAdSize = BannerAdSize.BANNER_SIZE_360_57;
    private AdListener adListener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        if (bannerAdSize != null) {
            this.bannerAdSize = bannerAdSize;
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adId)) {
                if (adListener != null) {
                    adListener.onAdFailed(AdParam.ErrorCode.INVALID_REQUEST);
                }
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad " + adId);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setOnClickListener(v -> {
                if (adListener != null && !destroyed) {
                    adListener.onAdClicked();
                }
            });
            removeAllViews();
            addView(placeholder, new LayoutParams((int) (bannerAdSize.getWidth() * density),
                    (int) (bannerAdSize.getHeight() * density)));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
