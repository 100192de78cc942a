// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): the splash ad
// view (usable in layouts). No network: load shows a placeholder in the view on the main thread for
// any non-empty ad id, reports it loaded and shown, a tap as a click, and after a short display
// dismisses it. An empty ad id fails the load, which is then dismissed as well.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;

public class SplashView extends RelativeLayout {
    /** How long the placeholder is shown before it is dismissed. */
    private static final long DISPLAY_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdDisplayListener adDisplayListener;
    private int audioFocusType;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        this.adDisplayListener = listener;
    }

    public void setAudioFocusType(int audioFocusType) {
        this.audioFocusType = audioFocusType;
    }

    /** orientation: 1 portrait, 0 landscape. */
    public void load(final String adId, int orientation, AdParam adParam, final SplashAdLoadListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adId)) {
                listener.onAdFailedToLoad(AdParam.ErrorCode.INVALID_REQUEST);
                listener.onAdDismissed();
                return;
            }
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad " + adId);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setOnClickListener(v -> {
                if (adDisplayListener != null) {
                    adDisplayListener.onAdClick();
                }
            });
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded();
            if (adDisplayListener != null) {
                adDisplayListener.onAdShowed();
            }
            handler.postDelayed(() -> {
                removeView(placeholder);
                listener.onAdDismissed();
            }, DISPLAY_MILLIS);
        });
    }

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
