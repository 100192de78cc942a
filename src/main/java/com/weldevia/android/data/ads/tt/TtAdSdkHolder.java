/*
 * Initializes the TTAdSdk with a fixed configuration and hands out the SDK's ad manager and a
 * cached TTAdNative. init goes through initOnce, which checks a static flag so that repeated calls
 * do not call TTAdSdk.init again. getAdManager reads straight from the SDK. getAdNative creates
 * its TTAdNative from AppContext.getContext() on the first call and returns that same instance on
 * later calls.
 */
package com.weldevia.android.data.ads.tt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.weldevia.framework.utils.AppContext;

public class TtAdSdkHolder {
    private static final String TAG = "TTAdManagerHolder";
    private static final String APP_ID = "YOUR_TT_APP_ID";
    /**
     * Set right after TTAdSdk.init is called rather than in the success callback, so any later
     * init call is skipped, whatever the outcome of the first one.
     */
    private static boolean initialized = false;
    public static void init(Context context) {
        initOnce(context);
    }
    private static void initOnce(Context context) {
        if (!initialized) {
            // The callbacks only build local strings; no state changes on success or failure.
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String msg) {
                    String failMsg = "fail:  code = " + code + " msg = " + msg;
                }

                @Override
                public void success() {
                    String codmsg = "succe" +
                            "ss: " + TTAdSdk.isInitSuccess();
                }
            });
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildConfig(Context context) {
        // The configuration uses a texture view, allows notifications, has debug output off and
        // runs in a single process.
        return new TTAdConfig.Builder()
                .appId(APP_ID)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    /**
     * Holds the TTAdNative that getAdNative created, for reuse by later callers.
     */
    private static TTAdNative adNative;

    public static TTAdNative getAdNative() {
        if (adNative == null){
            adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
        }
        return adNative;
    }
}
