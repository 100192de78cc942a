// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk; not served by any registry here):
// the stand-in's loader and its ads. No network: a load checks the SDK start and the slot's code
// id, then delivers on the main thread a placeholder ad made of plain views, which reports shown,
// clicked and closed like a served ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class PlaceholderAds {
    /** Error codes of the stand-in. */
    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_EMPTY_CODE_ID = 4001;
    static final int ERROR_RENDER_SIZE = 4002;
    /** How long a placeholder splash counts down before it closes. */
    static final long SPLASH_DISPLAY_MILLIS = 2000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private PlaceholderAds() {
    }

    static TextView placeholderView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    static final class Native implements TTAdNative {
        private final Context context;

        Native(Context context) {
            this.context = context;
        }

        private static int check(AdSlot slot) {
            if (!TTAdSdk.isInitSuccess()) {
                return ERROR_NOT_INIT;
            }
            if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                return ERROR_EMPTY_CODE_ID;
            }
            return 0;
        }

        private static String message(int code) {
            return code == ERROR_NOT_INIT ? "TTAdSdk is not initialised" : "ad slot code id is empty";
        }

        @Override
        public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
            // The placeholder loads at once, so the timeout never runs out.
            HANDLER.post(() -> {
                int code = check(adSlot);
                if (code != 0) {
                    listener.onSplashLoadFail(new CSJAdError(code, message(code)));
                    return;
                }
                listener.onSplashLoadSuccess();
                listener.onSplashRenderSuccess(new SplashAd(adSlot.getCodeId()));
            });
        }

        @Override
        public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
            HANDLER.post(() -> {
                int code = check(adSlot);
                if (code != 0) {
                    listener.onError(code, message(code));
                    return;
                }
                FullScreenVideoAd ad = new FullScreenVideoAd(adSlot.getCodeId());
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            });
        }

        @Override
        public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
            HANDLER.post(() -> {
                int code = check(adSlot);
                if (code != 0) {
                    listener.onError(code, message(code));
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new ExpressAd(context, adSlot.getCodeId(),
                            adSlot.getExpressViewAcceptedWidth(), adSlot.getExpressViewAcceptedHeight()));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }
    }

    /** Shows a placeholder in the container, counts down, then closes. */
    static final class SplashAd implements CSJSplashAd {
        private final String codeId;
        private SplashAdListener listener;
        private boolean shown;
        private boolean closed;

        SplashAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            if (container == null || shown) {
                return;
            }
            shown = true;
            View view = placeholderView(container.getContext(), "Ad " + codeId);
            view.setOnClickListener(v -> {
                if (listener != null && !closed) {
                    listener.onSplashAdClick(this);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            HANDLER.post(() -> {
                if (listener != null) {
                    listener.onSplashAdShow(this);
                }
            });
            HANDLER.postDelayed(() -> {
                closed = true;
                if (listener != null) {
                    listener.onSplashAdClose(this, 2);
                }
            }, SPLASH_DISPLAY_MILLIS);
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }
    }

    /** Shows once, in PlaceholderFullScreenVideoActivity. */
    static final class FullScreenVideoAd implements TTFullScreenVideoAd {
        private final String codeId;
        private FullScreenVideoAdInteractionListener listener;
        private boolean shown;

        FullScreenVideoAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String scene) {
            if (activity == null || shown) {
                return;
            }
            shown = true;
            PlaceholderFullScreenVideoActivity.start(activity, codeId, new PlaceholderFullScreenVideoActivity.Callbacks() {
                @Override
                public void onShow() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onClick() {
                    if (listener != null) {
                        listener.onAdVideoBarClick();
                    }
                }

                @Override
                public void onClose() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }
            });
        }
    }

    /**
     * A placeholder of the accepted express size; a tap reports a click and its "×" reports the
     * dislike choice. One ad only, so the slide interval has nothing to rotate.
     */
    static final class ExpressAd implements TTNativeExpressAd {
        private static final int INTERACTION_TYPE = 2;
        private final Context context;
        private final String codeId;
        private final float widthDp;
        private final float heightDp;
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;
        private int slideIntervalTime;
        private View view;
        private boolean destroyed;

        ExpressAd(Context context, String codeId, float widthDp, float heightDp) {
            this.context = context;
            this.codeId = codeId;
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }

        @Override
        public void render() {
            HANDLER.post(() -> {
                if (destroyed) {
                    return;
                }
                if (widthDp <= 0 || heightDp <= 0) {
                    if (listener != null) {
                        listener.onRenderFail(null, "express view size is not set", ERROR_RENDER_SIZE);
                    }
                    return;
                }
                view = buildView();
                if (listener != null) {
                    listener.onRenderSuccess(view, widthDp, heightDp);
                }
            });
        }

        private View buildView() {
            float density = context.getResources().getDisplayMetrics().density;
            final FrameLayout root = new FrameLayout(context);
            TextView body = placeholderView(context, "Ad " + codeId);
            body.setOnClickListener(v -> {
                if (listener != null && !destroyed) {
                    listener.onAdClicked(root, INTERACTION_TYPE);
                }
            });
            root.addView(body, new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
            TextView close = new TextView(context);
            close.setText("\u00d7");
            close.setTextColor(Color.DKGRAY);
            close.setPadding((int) (6 * density), 0, (int) (6 * density), 0);
            close.setOnClickListener(v -> {
                if (dislikeCallback != null && !destroyed) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "not interested", false);
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null && !destroyed) {
                        listener.onAdShow(root, INTERACTION_TYPE);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            return root;
        }

        @Override
        public void destroy() {
            destroyed = true;
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
            listener = null;
            dislikeCallback = null;
        }

        @Override
        public void setSlideIntervalTime(int intervalTime) {
            this.slideIntervalTime = intervalTime;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislikeCallback = callback;
        }
    }
}
