// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): the events of
// a banner or interstitial ad.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    /** The ad is on screen. */
    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
