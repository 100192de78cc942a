package com.weldevia.android.data.ads;

/**
 * Callbacks of the ads served through the ad-proxy app (proxy.AdProxyClient).
 */
public class AdListeners {
    public interface PreloadListener {
        /** code 0 with the loaded ad, otherwise the failure code and message. */
        void onResult(Object ad, int code, String msg);
    }

    public interface ShowCallback {
        void onShowFailed();
    }

    public static void dispatchResult(PreloadListener listener, Object ad, int code, String msg) {
        if (listener != null) {
            listener.onResult(ad, code, msg);
        }
    }
}
